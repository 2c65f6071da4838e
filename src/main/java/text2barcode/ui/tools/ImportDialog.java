/*
 * Lets the user choose a file, reads a list of records of a caller-given class from it with
 * JsonMapper, and shows them in a checkable list so the caller can take only the checked ones.
 * showDialog stores the record class, resets the result flag and makes the dialog visible. When
 * the window first opens and no file has been preset, a file chooser appears, and cancelling it
 * closes the dialog. Choosing a file stores it and calls updateList, which appends the parsed
 * records to the shared list model. After showDialog returns true, the caller reads the selection
 * through getCheckedItems.
 */
package text2barcode.ui.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import text2barcode.components.CheckableListModel;
import text2barcode.json.JsonMapper;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Dialog for import records
 * @param <T> Record
 */
public class ImportDialog<T>
    extends JDialog {

    /**
     * True only when Import was pressed; it does not depend on whether any record was loaded or
     * checked.
     */
    private boolean resultOk;
    private final CheckableListModel<T> listModel = new CheckableListModel<>();
    private final JFileChooser chooser = FileManager.newChooser(null);
    /**
     * If this is already set when the window opens, the chooser is skipped and the records loaded
     * earlier are shown.
     */
    private File selectedFile;
    /**
     * Element type passed to JsonMapper.readList; showDialog assigns it, and updateList reads it
     * on every load.
     */
    private Class<T> classOf;

    /**
     * Creates dialog for import records
     * @param parent Parent frame
     * @param modal Dialog modal
     */
    public ImportDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must follow initComponents, because listView is null until initComponents creates it.
        listModel.configureList(listView);
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        listView = new JList();
        jPanel1 = new JPanel();
        btnCancel = new JButton();
        btnImport = new JButton();
        checkAll = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("ImportDialog.title")); // NOI18N
        // The chooser is opened from the window-opened event, so it appears only once this dialog
        // is on screen and has it as its parent.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jScrollPane1.setViewportView(listView);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        jPanel1.setBackground(new Color(255, 255, 255));

        btnCancel.setText(bundle.getString("ImportDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnImport.setText(bundle.getString("ImportDialog.btnImport.text")); // NOI18N
        btnImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImportActionPerformed(evt);
            }
        });

        checkAll.setText(bundle.getString("ImportDialog.checkAll.text")); // NOI18N
        checkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkAllActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkAll)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 179, Short.MAX_VALUE)
                .addComponent(btnImport)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnImport)
                    .addComponent(checkAll))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        setBounds(0, 0, 485, 399);
    }

    private void btnImportActionPerformed(ActionEvent evt) {
        // Closes with a positive result; the caller must still call getCheckedItems, which may
        // return an empty list.
        resultOk = true;
        dispose();
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        resultOk = false;
        dispose();
    }

    private void formWindowOpened(WindowEvent evt) {

        try {
            // A file preset through setSelectedFile has already filled the list, so asking again
            // is skipped.
            if(selectedFile != null) return;
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File archivo = chooser.getSelectedFile();
                setSelectedFile(archivo);
            } else {
                // Cancelling the chooser closes the dialog at once, and showDialog returns false.
                dispose();
            }
        } catch(Exception e) {
            SwingUtil.showError(this, e);
            dispose();
        }
    }

    private void checkAllActionPerformed(ActionEvent evt) {
        listModel.checkAll(checkAll.isSelected());
    }

    /**
     * Set the file filter for import records
     * @param filter File filter
     */
    public void setFileFilter(FileFilter filter) {
        chooser.setFileFilter(filter);
    }

    /**
     * Sets allowed extensions
     * @param description Description
     * @param extensions Extensions
     */
    public void setFileNameExtensionFilter(String description, String... extensions) {
        chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
    }

    /**
     * Sets selected file
     * @param file Selected file to import
     */
    public void setSelectedFile(File file) {
        Log.d("ImportDialog.setSelectedFile:" + file);
        selectedFile = file;
        // Loads right away; the records go into the list model before the dialog is shown if this
        // is called first.
        updateList();
    }

    /**
     * Fill list from selected file
     */
    public void updateList() {
        try {

            // With no file chosen there is nothing to load, and the list is left unchanged.
            if(selectedFile == null) {
                return;
            }

            List<T> records = JsonMapper.getInstance().readList(selectedFile, classOf);
            // A missing or empty result is treated as an error, so the user sees a message instead
            // of an empty list.
            if(records == null || records.isEmpty()) {
                throw new RuntimeException("File '" + selectedFile + "' is empty");
            }

            // Appends to whatever the model already holds; nothing here clears it first.
            for(T record : records) {
                listModel.addElement(record);
            }

        } catch(Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Gets selected items
     * @return Items selected by user
     */
    public List<T> getCheckedItems() {
        // Reads the model at call time; the model outlives dispose, so this works after showDialog
        // has returned.
        return listModel.getCheckedItems();
    }

    /**
     * Show file selector
     * @param cmp Location component
     * @param classOf Record class
     * @return true if the user confirmed the import
     */
    public boolean showDialog(Component cmp, Class<T> classOf) {

        this.classOf = classOf;
        resultOk = false;
        // Sets the position before setVisible, so the chooser opened from the window-opened event
        // appears over the dialog's final location.
        setLocationRelativeTo(cmp);
        // Blocks until the dialog is disposed only when it was built modal; otherwise resultOk is
        // still false on return.
        setVisible(true);
        return resultOk;
    }

    private JButton btnCancel;
    private JButton btnImport;
    private JCheckBox checkAll;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JList listView;
}
