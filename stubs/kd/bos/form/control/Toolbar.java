// Plain stand-in for the host platform's class kd.bos.form.control.Toolbar: a click reaches its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar {

    private final List<ItemClickListener> listeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public void click(String itemKey) {
        listeners.forEach(listener -> listener.itemClick(new ItemClickEvent(this, itemKey)));
    }
}
