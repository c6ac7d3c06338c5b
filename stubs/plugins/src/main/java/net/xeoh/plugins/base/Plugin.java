package net.xeoh.plugins.base;

/**
 * Stand-in for the plugin framework's marker interface (net.xeoh.plugins.base), which no registry
 * serves. Every plugin class implements it.
 */
public interface Plugin {
}
