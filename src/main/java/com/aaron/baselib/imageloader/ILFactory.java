// baselib: hands out the app's image loader and its default options.
package com.aaron.baselib.imageloader;

public class ILFactory {

    /** The default options: no loading or error image, the view's own scale type. */
    public static final ILoader.Options option = new ILoader.Options(-1, -1);

    /**
     * One GlideLoader serves the whole app; getLoader always returns it.
     */
    private static final ILoader loader = new GlideLoader();

    private ILFactory() {
    }

    public static ILoader getLoader() {
        return loader;
    }

    /**
     * Always the same shared object; variants come from its scaleType, which leaves it unchanged.
     */
    public static ILoader.Options getOption() {
        return option;
    }
}
