/*
 * Robolectric shadow for DexFile that ignores the file it is given and lists, as the dex's
 * entries, the classes found in the JVM's class-path directories and jars, built once and reused.
 */
package com.cysalix.mita;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Makes ARouter's LogisticsCenter/ClassUtils (new DexFile(apkPath).entries()) see the JVM class path.
 * Registered for all tests via robolectric.properties: shadows=com.cysalix.mita.ShadowDexFileFromClassPath
 * (replaces Robolectric's own ShadowDexFile, which only fakes isDexOptNeeded).
 */
@Implements(DexFile.class)
public class ShadowDexFileFromClassPath {
  /**
   * Shared by all instances and tests in the JVM; filled once under the method's lock and never
   * rebuilt.
   */
  private static List<String> cache;

  /**
   * No-op constructors: no file is opened, so any path, even a missing one, yields a usable
   * DexFile.
   */
  @Implementation protected void __constructor__(String fileName) {}
  @Implementation protected void __constructor__(File file) {}

  /**
   * The optimised output path and flags are dropped; the result lists the same class-path names.
   */
  @Implementation
  protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) throws IOException {
    return new DexFile(sourcePathName);
  }

  @Implementation protected Enumeration<String> entries() { return Collections.enumeration(classNames()); }

  @Implementation protected void close() {}

  static synchronized List<String> classNames() {
    if (cache != null) return cache;
    Set<String> entries = new LinkedHashSet<>();
    // Both properties are merged, and the set keeps each path once in first-seen order.
    for (String prop : new String[] {"java.class.path", "surefire.test.class.path"}) {
      String cp = System.getProperty(prop);
      if (cp != null) entries.addAll(Arrays.asList(cp.split(File.pathSeparator)));
    }
    Set<String> names = new LinkedHashSet<>();
    for (String e : entries) {
      if (e.isEmpty() || e.contains("android-all")) continue;   // skip the framework jar (huge, no app classes)
      Path p = Paths.get(e);
      try {
        if (Files.isDirectory(p)) {
          try (Stream<Path> s = Files.walk(p)) {
            // Paths are made relative to the directory root, e.g. root/com/a/B.class becomes
            // com/a/B.class and then com.a.B.
            s.filter(f -> f.toString().endsWith(".class"))
                .forEach(f -> names.add(toName(p.relativize(f).toString().replace(File.separatorChar, '/'))));
          }
        } else if (e.endsWith(".jar") && Files.isRegularFile(p)) {
          try (JarFile jar = new JarFile(p.toFile())) {
            for (Enumeration<? extends ZipEntry> en = jar.entries(); en.hasMoreElements(); ) {
              String n = en.nextElement().getName();
              if (n.endsWith(".class")) names.add(toName(n));
            }
          }
        }
      } catch (IOException ignored) {
      }
    }
    cache = new ArrayList<>(names);
    return cache;
  }

  /**
   * Strips the suffix and turns slashes into dots; nested classes keep their $, e.g.
   * com/a/B$C.class gives com.a.B$C.
   */
  private static String toName(String path) {
    return path.substring(0, path.length() - ".class".length()).replace('/', '.');
  }
}
