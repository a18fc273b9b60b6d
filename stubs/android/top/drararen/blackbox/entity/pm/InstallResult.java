/*
 * Stand-in for the BlackBox engine's install result (the engine is not rebuilt).
 */
package top.drararen.blackbox.entity.pm;

public class InstallResult {

    public boolean success;

    public String packageName;

    /** Why the install failed; null on success. */
    public String msg;
}
