/*
 * Replaces ARouter's lookup of the class names in a package: it asks the test class loader for
 * every class-path root holding that package's folder and gathers the names of the classes in a
 * jar or a directory there.
 */
package com.wealth.battery;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;

/** ARouter scans the APK's dex files for its route tables; under Robolectric they are on the JVM class path instead. */
@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {
    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> names = new HashSet<>();
        String dir = packageName.replace('.', '/');
        // There is one URL for each jar or output folder holding the folder, so classes spread
        // over several of them are all gathered, and the set drops any name found twice.
        Enumeration<URL> urls = ShadowARouterClassUtils.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String n = entries.nextElement().getName();
                    // In a jar, every entry under the folder counts, those of subpackages too; for
                    // example "a/b/C.class" becomes "a.b.C" once its six-character ".class" is cut
                    // off.
                    if (n.startsWith(dir + "/") && n.endsWith(".class")) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            } else {
                // In a directory, only its own files are listed, so subpackages are not searched;
                // a null list, as for a path that cannot be read as a directory, skips that root.
                File[] files = new File(url.toURI()).listFiles();
                if (files == null) continue;
                for (File f : files) {
                    if (f.getName().endsWith(".class")) names.add(packageName + "." + f.getName().substring(0, f.getName().length() - 6));
                }
            }
        }
        return names;
    }
}
