package app.handlers;

import android.text.TextUtils;

import java.util.HashMap;

public class ClassNames {
    public static final HashMap<String, Class<?>> classCache = new HashMap<String, Class<?>>();


    /**
     * Compares two class names, looking up the classes only if the names differ
     * @param class1 full name of the subclass
     * @param class2 full name of the base class
     * @return true if the first class is the same or a subclass of the second class (or interface), otherwise false
     */

    public static boolean isAssignableByName(CharSequence class1, CharSequence class2) {
        // Null on either side gives false, even if both are null.
        if (class1==null || class2==null) {
            return false;
        }
        // Equal names give true without loading anything, even when no such class exists.
        if (TextUtils.equals(class1, class2)) {
            // Same class name...
            return true;
        }
        // Look up classes, to be sure that they exist
        Class<?> superClass = findClass(class2.toString());
        // Both classes must load for the result to be true.
        Class<?> theClass = findClass(class1.toString());
        // Check if this class is a subclass of the other class
        return superClass!=null && theClass!=null && superClass.isAssignableFrom(theClass);
    }

    /**
     * Checks if a class name inherits from a given class
     * @param class1 full name of the subclass
     * @param superClass the base class
     * @return true if the first class is the same or a subclass of the second class (or interface), otherwise false
     */
    public static boolean isAssignableToClass(CharSequence class1, Class<?> superClass) {
        if (class1==null || superClass==null) {
            return false;
        }
        // Compared by name first, so an exact match needs no class lookup.
        if (TextUtils.equals(class1, superClass.getName())) {
            // Same class name...
            return true;
        }
        // Look up classes, to be sure that they exist
        Class<?> theClass = findClass(class1.toString());
        // Check if this class is a subclass of the other class
        return theClass!=null && superClass.isAssignableFrom(theClass);
    }

    /**
     * Returns the Class object for a given class name, if found (or null if could not be found)
     * @param className full class name
     * @return Class object, or null if not found
     */
    public static Class<?> findClass(String className) {
        // Null or empty names return null and are not cached.
        if (TextUtils.isEmpty(className)) {
            return null;
        } else if (classCache.containsKey(className)) {
            // Uses containsKey because a failed lookup is cached as null. An unknown name is tried
            // only once.
            return classCache.get(className);
        }
        Class<?> theClass = null;
        try {
            // Uses the class loader of this class, so only classes visible to it can be found.
            theClass = ClassNames.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
        }
        classCache.put(className, theClass);
        return theClass;
    }

}
