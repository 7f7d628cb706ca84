// Stand-in for MVPArt (me.jessyan.art): the framework's global options; no module of this app sets any.
package me.jessyan.art.di.module;

public class GlobalConfigModule {
    public static class Builder {
    }
}
