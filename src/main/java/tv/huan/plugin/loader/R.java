package tv.huan.plugin.loader;

public final class R {
    private R() { }
}
