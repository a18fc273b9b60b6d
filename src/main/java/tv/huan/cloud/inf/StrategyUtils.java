/*
 * Holds releaseStrategy, whose empty body does nothing with the given strategy.
 */
package tv.huan.cloud.inf;

public final class StrategyUtils {

    public static void releaseStrategy(IStrategy inter) {

    }

}
