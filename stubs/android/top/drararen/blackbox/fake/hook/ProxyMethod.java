/*
 * Stand-in for the BlackBox engine's annotation naming the system-service method a MethodHook
 * intercepts (the engine is not rebuilt).
 */
package top.drararen.blackbox.fake.hook;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProxyMethod {
    String value();
}
