// Plain stand-in for the host platform's class kd.bos.form.control.EntryGrid: an entry's grid and its selected rows.
package kd.bos.form.control;

public class EntryGrid {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }
}
