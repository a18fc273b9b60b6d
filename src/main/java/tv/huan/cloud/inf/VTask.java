/*
 * Task with one method, execute, which takes no input and returns nothing.
 */
package tv.huan.cloud.inf;

public interface VTask {

    void execute();

}
