/*
 * Accepts a drop as a copy, reads the dropped file list and hands each file, in list order, to the
 * subclass's dropFile; the drop is reported complete only when every call returned without
 * throwing.
 */
package text2barcode.components;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import text2barcode.utils.Log;

/**
 * Recibe archivos soltados sobre un componente; cada archivo pasa a {@link #dropFile(File)}.
 */
public abstract class DragAndDrop extends DropTargetAdapter {

    public abstract void dropFile(File file);

    @Override
    public void drop(DropTargetDropEvent event) {
        try {
            // The drop is accepted before its data is read; a drop without a file list throws at
            // getTransferData and is reported as failed.
            event.acceptDrop(DnDConstants.ACTION_COPY);
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (File file : files) {
                dropFile(file);
            }
            event.dropComplete(true);
        } catch (Exception e) {
            Log.e(e);
            event.dropComplete(false);
        }
    }
}
