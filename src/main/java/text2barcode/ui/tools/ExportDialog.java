/*
 * Shows records in a checkable list and writes the checked ones, serialized by JsonMapper, to a
 * file the user picks. showDialog fills the shared list model, resets the result flag and makes
 * the dialog visible; for a modal dialog that call blocks until a button handler disposes it, and
 * the flag then tells the caller whether a file was written. The export handler reads the checked
 * items from the same model, asks for a target through the chooser, whose filter the caller may
 * set beforehand, and then serializes and writes. The check-all box toggles every entry of that
 * model.
 */
package text2barcode.ui.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import juno.io.Files;

import text2barcode.components.CheckableListModel;
import text2barcode.json.JsonMapper;
import text2barcode.utils.FileManager;
import text2barcode.utils.SwingUtil;

/**
 * Dialog for export records
 * @param <T> Record
 */
public class ExportDialog<T> extends JDialog {
        
    /**
     * Becomes true only after a successful write; Cancel, closing the window or a failed write
     * leave it false, and showDialog resets it before each showing.
     */
    private boolean resultOk;
    private final CheckableListModel<T> listModel= new CheckableListModel<>();
    /**
     * Created once per dialog, so a filter set through setFileFilter or setFileNameExtensionFilter
     * applies to every later export from this instance.
     */
    private final JFileChooser chooser = FileManager.newChooser(null);
    /**
     * Set only by the export handler; it holds the target as returned by FileManager, not the raw
     * chooser selection.
     */
    private File selectedFile;

    /**
     * Creates dialog for export records
     * @param parent Parent frame
     * @param modal Dialog modal
     */
    public ExportDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must follow initComponents, because listView is null until initComponents creates it.
        listModel.configureList(listView);
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        listView = new JList();
        jPanel2 = new JPanel();
        btnCancel = new JButton();
        btnExport = new JButton();
        checkAll = new JCheckBox();

        // Closing from the title bar only disposes the dialog, so resultOk keeps the false value
        // that showDialog set.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("ExportDialog.title")); // NOI18N

        jScrollPane1.setViewportView(listView);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.setBackground(new Color(255, 255, 255));

        btnCancel.setText(bundle.getString("ExportDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnExport.setText(bundle.getString("ExportDialog.btnExport.text")); // NOI18N
        btnExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });

        checkAll.setText(bundle.getString("ExportDialog.checkAll.text")); // NOI18N
        checkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkAllActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkAll)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 180, Short.MAX_VALUE)
                .addComponent(btnCancel)
                .addGap(5, 5, 5)
                .addComponent(btnExport)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnCancel)
                        .addComponent(checkAll))
                    .addComponent(btnExport))
                .addContainerGap())
        );

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        // The origin here is a placeholder; showDialog moves the dialog next to the caller's
        // component before showing it.
        setBounds(0, 0, 485, 399);
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        resultOk = false;
        dispose();
    }

    private void btnExportActionPerformed(ActionEvent evt) {

        List<T> checkedItems = listModel.getCheckedItems();
        // With nothing checked the click does nothing: no chooser opens and the dialog stays open.
        if(checkedItems.isEmpty()) return;
        // Dismissing the save dialog leaves this dialog open with nothing written, so the user can
        // change the selection and try again.
        if(chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;

        // Taken from FileManager instead of chooser.getSelectedFile, so any extension handling
        // FileManager applies is kept in the written file.
        selectedFile = FileManager.getSelectedFileWithExtension(chooser);
        try {
            String jsonProfiles = JsonMapper.getInstance().stringify(checkedItems);
            Files.write(selectedFile, jsonProfiles, false, "UTF-8");
            resultOk = true;
            dispose();
        } catch(Exception ex) {
            SwingUtil.showError(ExportDialog.this, ex);
        }

    }

    private void checkAllActionPerformed(ActionEvent evt) {
        // Passes the box's new state, so unchecking it clears every entry and checking it marks
        // every entry.
        listModel.checkAll(checkAll.isSelected());
    }

    /**
     * Set the file filter for export records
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
     * Sets list of items
     * @param list List of records
     */
    public void setElements(List<T> list) {
        // Clearing first keeps repeated showDialog calls on one instance from accumulating
        // records.
        listModel.clear();
        for(T element : list) {
            listModel.addElement(element);
        }
    }

    /**
     * Show list of items
     * @param cmp Location component
     * @param records List of items to export
     * @return true if the records were exported
     */
    public boolean showDialog(Component cmp, List<T> records) {

        setElements(records);
        resultOk = false;
        setLocationRelativeTo(cmp);
        // setVisible blocks here only if the dialog was built modal; a non-modal dialog returns at
        // once, and the method then reports false.
        setVisible(true);
        return resultOk;
    }

    private JButton btnCancel;
    private JButton btnExport;
    private JCheckBox checkAll;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JList listView;
}
