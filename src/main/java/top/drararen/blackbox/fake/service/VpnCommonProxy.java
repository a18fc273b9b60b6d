/*
 * Hooks three VPN service calls, matched by method name, and forwards each to the real method on
 * who with adjusted arguments, returning its result. Two of the hooks only pass the arguments
 * through MethodParameterUtils.replaceFirstAppPkg. The establishVpn hook rewrites the VPN config
 * so that its user is ProxyVpnService, and the host package gets the same allow or deny status as
 * the guest app.
 */
package top.drararen.blackbox.fake.service;

import black.com.android.internal.net.BRVpnConfig;
import black.com.android.internal.net.VpnConfigContext;

import java.lang.reflect.Method;
import java.util.List;

import top.drararen.blackbox.BlackBoxCore;
import top.drararen.blackbox.app.BActivityThread;
import top.drararen.blackbox.fake.hook.MethodHook;
import top.drararen.blackbox.fake.hook.ProxyMethod;
import top.drararen.blackbox.proxy.ProxyVpnService;
import top.drararen.blackbox.utils.MethodParameterUtils;

public class VpnCommonProxy {

    @ProxyMethod("prepareVpn")
    public static class PrepareVpn extends MethodHook {
        @Override
        protected Object hook(Object who, Method method, Object[] args) throws Throwable {
            MethodParameterUtils.replaceFirstAppPkg(args);
            return method.invoke(who, args);
        }
    }

    @ProxyMethod("setVpnPackageAuthorization")
    public static class setVpnPackageAuthorization extends MethodHook {
        @Override
        protected Object hook(Object who, Method method, Object[] args) throws Throwable {
            MethodParameterUtils.replaceFirstAppPkg(args);
            return method.invoke(who, args);
        }
    }

    @ProxyMethod("establishVpn")
    public static class establishVpn extends MethodHook {

        /**
         * A null list is left alone. Example: with the allowed list [guest] and the current app
         * guest, the list becomes [guest, host]. A list that lacks the guest package is unchanged.
         */
        private void handlePackage(List<String> allowPkg) {
            if (allowPkg == null) {
                return;
            }
            String packageName = BActivityThread.getAppPackageName();

            if (allowPkg.contains(packageName)) {
                allowPkg.add(BlackBoxCore.getHostPkg());
            }
        }

        @Override
        protected Object hook(Object who, Method method, Object[] args) throws Throwable {
            // args[0] is read as the VPN config. The real call is made with the same args array
            // after both package lists have been adjusted.
            VpnConfigContext builderParams = BRVpnConfig.get(args[0]);
            builderParams.setUser(ProxyVpnService.class.getName());

            handlePackage(builderParams.allowedApplications());
            handlePackage(builderParams.disallowedApplications());
            return method.invoke(who, args);
        }
    }
}
