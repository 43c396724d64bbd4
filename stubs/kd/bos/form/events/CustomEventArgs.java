// Plain stand-in for the host platform's class kd.bos.form.events.CustomEventArgs.
package kd.bos.form.events;

public class CustomEventArgs {
}
