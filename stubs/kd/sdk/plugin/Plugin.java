// Plain stand-in for the host platform's class kd.sdk.plugin.Plugin: the marker of a plugin.
package kd.sdk.plugin;

public interface Plugin {
}
