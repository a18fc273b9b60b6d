package com.jalrevio.runtime.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cloudserver.CloudServerStandIn;
import com.jalrevio.runtime.helper.UsbDrive;
import com.jalrevio.runtime.helper.home_window.HomeKeyboardAdapter;
import com.jalrevio.runtime.helper.home_window.HomePopManager;
import com.jalrevio.runtime.helper.virtual.AppModel;
import eskit.sdk.core.f;
import eskit.sdk.support.EsPromise;
import eskit.sdk.support.core.EsProxy;
import eskit.sdk.support.module.IEsModule;
import net.yc.zhushou.R;
import shareserver.ShareServer;
import tv.huan.cloud.utils.PackageUtils;

/**
 * The example: does the eskit host's part and no more. Robolectric boots the app; then, for each
 * line of the calls file named by -Dcalls ("Module.method arg ..."; "#" starts a comment, "" is an
 * empty argument), it calls that registered module's method by name, with an EsPromise last where
 * the method takes one, as the JavaScript front end does through the host, and prints what each
 * promise resolved and each native event sent; a line "press HOME" presses the Home key. The front
 * end runs in an Activity of the host's, and the host has the ES app that
 * examples/second-floor.calls loads installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static final long TIMEOUT_MS = 60_000;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name a calls file: -Dcalls=examples/user.calls");
        }
        EsProxy.get().setNativeEventListener((event, data) -> System.out.println("  event " + event + " " + data));
        Robolectric.buildActivity(ComponentActivity.class).setup();
        startServices();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "es_apps/es.example.floor").mkdirs();
        List<String> lines = Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8);
        if (lines.stream().anyMatch(l -> l.startsWith("ApkExtractorModule."))) {
            // the share-code server's stand-in, for ApkExtractorModule's uploads
            ShareServer shareServer = new ShareServer(Files.createTempDirectory("share").toFile());
            System.setProperty("apk.share.server.url", shareServer.url());
        }
        if (lines.stream().anyMatch(l -> l.startsWith("VirtualModule."))) {
            // virtual apps: the cloud server stand-in, and a folder mounted as the USB drive
            CloudServerStandIn cloud = new CloudServerStandIn(Files.createTempDirectory("cloud").toFile());
            System.setProperty("virtual.cloud.api.url", cloud.apiUrl());
            System.setProperty("virtual.cloud.store.url", cloud.storeUrl());
            PackageUtils.deleteFolder(new File("target/usb-drive"));
            UsbDrive.mount(new File("target/usb-drive"));
        }
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("press HOME")) {
                pressHome();
                startActivities();
                continue;
            }
            List<String> tokens = new ArrayList<>();
            Matcher m = TOKEN.matcher(line);
            while (m.find()) {
                tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            call(tokens.get(0), tokens.subList(1, tokens.size()));
            startActivities();
            startServices();
        }
    }

    /**
     * The system's part for the services that were started: each of the app's own is created and
     * started, and each is printed.
     */
    private static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  started " + intent.toUri(0));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * The system's part on a Home press: the broadcast that HomeWatcher listens to. The main thread
     * runs until the popup's list has arrived or half a second has passed; the apps of a popup that
     * shows are printed, and Robolectric's clock runs past its ten-second countdown.
     */
    private static void pressHome() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        HomeKeyboardAdapter list = null;
        for (int i = 0; i < 50 && (list == null || list.getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (HomePopManager.Holder.manager.isShown()) {
                ViewGroup container = ShadowDialog.getLatestDialog().findViewById(R.id.container);
                list = (HomeKeyboardAdapter) ((RecyclerView) container.findViewById(R.id.recycler_view)).getAdapter();
            }
        }
        if (list != null) {
            StringBuilder apps = new StringBuilder("  popup");
            for (int i = 0; i < list.getItemCount(); i++) {
                AppModel app = list.getItem(i);
                apps.append(' ').append(app.getPackageName()).append(" (type ").append(app.getType()).append(')');
            }
            System.out.println(apps);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
    }

    /**
     * The system's part for the activities that a call started: the app's own run until they
     * finish, an APK handed to the package installer is installed (as once the user confirms), and
     * each is printed.
     */
    private static void startActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  started " + intent.toUri(0));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                long end = System.currentTimeMillis() + 10_000;
                while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            } else if ("application/vnd.android.package-archive".equals(intent.getType())) {
                Path apk = Files.createTempFile("install", ".apk");
                try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
                    Files.copy(in, apk, StandardCopyOption.REPLACE_EXISTING);
                }
                ApplicationInfo archive = app.getPackageManager().getPackageArchiveInfo(apk.toString(), 0).applicationInfo;
                archive.sourceDir = archive.publicSourceDir = apk.toString();
                Drawable icon = archive.loadIcon(app.getPackageManager());
                PackageParser.Package pkg = ShadowPackageParser.callParsePackage(apk);
                pkg.applicationInfo.sourceDir = pkg.applicationInfo.publicSourceDir = apk.toString();
                shadowOf(app.getPackageManager()).addPackageInternal(pkg);
                shadowOf(app.getPackageManager()).setApplicationIcon(pkg.packageName, icon);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg.packageName)));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void call(String target, List<String> args) throws Exception {
        String moduleName = target.substring(0, target.indexOf('.'));
        String methodName = target.substring(target.indexOf('.') + 1);
        IEsModule module = null;
        for (IEsModule registered : f.a().getModules().values()) {
            if (registered.getClass().getSimpleName().equals(moduleName)) {
                module = registered;
            }
        }
        if (module == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        Method method = null;
        for (Method candidate : module.getClass().getMethods()) {
            int count = candidate.getParameterCount();
            boolean promiseLast = count > 0 && candidate.getParameterTypes()[count - 1] == EsPromise.class;
            if (candidate.getName().equals(methodName) && count == args.size() + (promiseLast ? 1 : 0)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + target + " with " + args.size() + " arguments");
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < args.size(); i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        AtomicReference<Object> result = new AtomicReference<>();
        boolean[] resolved = {false};
        boolean takesPromise = types.length > args.size();
        if (takesPromise) {
            values[types.length - 1] = (EsPromise) value -> {
                synchronized (resolved) {
                    result.set(value);
                    resolved[0] = true;
                }
            };
        }
        method.invoke(module, values);
        if (!takesPromise) {
            // the host's main thread runs on for half a second before the front end's next call
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println("  done");
            return;
        }
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (resolved) {
                if (resolved[0]) {
                    Object value = result.get();
                    System.out.println("  resolved " + (value instanceof String ? "\"" + value + "\"" : value));
                    return;
                }
            }
            Thread.sleep(10);
        }
        System.out.println("  not resolved within " + TIMEOUT_MS / 1000 + " s");
    }

    private static Object convert(String arg, Class<?> type) {
        if (type == String.class) return arg;
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
        if (type == long.class || type == Long.class) return Long.parseLong(arg);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg);
        if (type == double.class || type == Double.class) return Double.parseDouble(arg);
        throw new IllegalArgumentException("no conversion to " + type.getName());
    }
}
