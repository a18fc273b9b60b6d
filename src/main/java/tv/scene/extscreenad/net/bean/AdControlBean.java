package tv.scene.extscreenad.net.bean;

/**
 * How an ad plays: its total length and the second from which it may be left (seconds), looping,
 * and volume (0 mutes it).
 */
public class AdControlBean {
    private int exit_time;
    private int total_duration;
    private boolean loop_play;
    private int volume;

    public int getExit_time() {
        return exit_time;
    }

    public void setExit_time(int exit_time) {
        this.exit_time = exit_time;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public boolean isLoop_play() {
        return loop_play;
    }

    public void setLoop_play(boolean loop_play) {
        this.loop_play = loop_play;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
