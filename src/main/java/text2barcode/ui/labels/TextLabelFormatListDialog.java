/*
 * Lists the stored TextLabelFormat records and lets the user create, import, edit, delete,
 * duplicate, print from and export them. updateComponent reloads the list from TextLabelFormat.dao
 * and disables the record buttons. Opening the window and each successful change call it. A
 * selection change re-enables the edit buttons, and enables Print only when the selected format
 * has a databaseConfig. showDialog returns resultOk, which is set true by create, edit and delete
 * but not by import or duplicate.
 */
package text2barcode.ui.labels;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import juno.util.Dates;

import text2barcode.models.TextLabelFormat;
import text2barcode.ui.MainFrame;
import text2barcode.ui.tools.ExportDialog;
import text2barcode.ui.tools.ImportDialog;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

public class TextLabelFormatListDialog extends javax.swing.JDialog {

	/**
	 * Cleared by showDialog and set by create, edit or delete, so the caller can tell whether
	 * formats changed during this showing.
	 */
	private boolean resultOk;
	/**
	 * Holds the records loaded by the latest updateComponent call and is attached to listView in
	 * the constructor.
	 */
	private DefaultListModel<TextLabelFormat> listModel = new DefaultListModel();

	public TextLabelFormatListDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// initComponents must run first because it creates listView, which the next two lines use.
		initComponents();
		listView.setModel(listModel);
		listView.getSelectionModel().addListSelectionListener(listViewOnItemClick);
	}

	/**
	 * Creates and lays out the form components.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        newRecordPopupMenu = new javax.swing.JPopupMenu();
        menuItemCreateService = new javax.swing.JMenuItem();
        menuItemImportFromFile = new javax.swing.JMenuItem();
        containerPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listView = new javax.swing.JList<>();
        rPanel = new javax.swing.JPanel();
        btnAdd = new javax.swing.JButton();
        btnEdit = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        btnPrint = new javax.swing.JButton();
        btnExport = new javax.swing.JButton();
        btnDuplicate = new javax.swing.JButton();

        // All labels and titles come from the text2barcode/lang/string bundle. Each key used below
        // must exist there, or getString throws MissingResourceException.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        menuItemCreateService.setText(bundle.getString("TextLabelFormatListDialog.menuItemCreateService.text")); // NOI18N
        menuItemCreateService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCreateServiceActionPerformed(evt);
            }
        });
        newRecordPopupMenu.add(menuItemCreateService);

        menuItemImportFromFile.setText(bundle.getString("TextLabelFormatListDialog.menuItemImportFromFile.text")); // NOI18N
        menuItemImportFromFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemImportFromFileActionPerformed(evt);
            }
        });
        newRecordPopupMenu.add(menuItemImportFromFile);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("TextLabelFormatListDialog.title")); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // The content pane is a CardLayout with a single card, "card2", which holds the list and
        // the button column.
        getContentPane().setLayout(new java.awt.CardLayout());

        containerPanel.setLayout(new java.awt.BorderLayout());

        // Single selection matters because every handler acts on getSelectedValue alone.
        listView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        listView.setVisibleRowCount(30);
        jScrollPane1.setViewportView(listView);

        containerPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        rPanel.setOpaque(false);

        btnAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/plus_24.png"))); // NOI18N
        btnAdd.setText(bundle.getString("TextLabelFormatListDialog.btnAdd.text")); // NOI18N
        btnAdd.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnAdd.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        btnEdit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/edit_24.png"))); // NOI18N
        btnEdit.setText(bundle.getString("TextLabelFormatListDialog.btnEdit.text")); // NOI18N
        btnEdit.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnEdit.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditActionPerformed(evt);
            }
        });

        btnDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_delete_dark.png"))); // NOI18N
        btnDelete.setText(bundle.getString("TextLabelFormatListDialog.btnDelete.text")); // NOI18N
        btnDelete.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnDelete.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        btnPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        btnPrint.setText(bundle.getString("TextLabelFormatListDialog.btnPrint.text")); // NOI18N
        btnPrint.setToolTipText(bundle.getString("TextLabelFormatListDialog.btnPrint.toolTipText")); // NOI18N
        btnPrint.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnPrint.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });

        btnExport.setText(bundle.getString("TextLabelFormatListDialog.btnExport.text")); // NOI18N
        btnExport.setActionCommand(bundle.getString("TextLabelFormatListDialog.btnExport.actionCommand")); // NOI18N
        btnExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });

        btnDuplicate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N
        btnDuplicate.setText(bundle.getString("TextLabelFormatListDialog.btnDuplicate.text")); // NOI18N
        btnDuplicate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnDuplicate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnDuplicate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDuplicateActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout rPanelLayout = new javax.swing.GroupLayout(rPanel);
        rPanel.setLayout(rPanelLayout);
        // All buttons share one column between 12-pixel gaps and stretch to the column's width.
        rPanelLayout.setHorizontalGroup(
            rPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(rPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnExport, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(btnAdd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnEdit, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnPrint, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnDuplicate, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(12, 12, 12))
        );
        // The gap before btnExport, 264 pixels and growable, pushes Export to the bottom of the
        // column.
        rPanelLayout.setVerticalGroup(
            rPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(btnAdd)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnEdit)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnDelete)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnDuplicate)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnPrint)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 264, Short.MAX_VALUE)
                .addComponent(btnExport)
                .addGap(12, 12, 12))
        );

        containerPanel.add(rPanel, java.awt.BorderLayout.LINE_END);

        getContentPane().add(containerPanel, "card2");

        // Sets the initial size only; showDialog later moves the dialog with
        // setLocationRelativeTo.
        setBounds(0, 0, 893, 672);
    }// </editor-fold>//GEN-END:initComponents

	private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {
		// Shows the popup just below the button, at y equal to the button's height. It offers a
		// new format or an import from file.
		newRecordPopupMenu.show(btnAdd, 0, btnAdd.getHeight());
	}

	private void formWindowOpened(java.awt.event.WindowEvent evt) {
		// The list is loaded on window open rather than in the constructor, so records are read at
		// the time the dialog appears.
		updateComponent();
	}

	private void btnEditActionPerformed(java.awt.event.ActionEvent evt) {
		// Does nothing without a selection. Otherwise it opens TextLabelFormatDialog on the
		// selected instance itself.
		TextLabelFormat item = listView.getSelectedValue();
		if (item == null) {
			return;
		}
		MainFrame frame = MainFrame.getInstance();
		TextLabelFormatDialog dialog = new TextLabelFormatDialog(frame, true);
		dialog.setModel(item);
		// A true return means the user confirmed. The list is then reloaded and the change is
		// reported through resultOk.
		if (dialog.showDialog(frame)) {
			this.updateComponent();
			resultOk = true;
		}
	}

	/**
	 * Deletes the selected format after a yes/no confirmation that names it. Errors from the
	 * delete or the reload are shown in an error dialog instead of propagating.
	 */
	private void btnDeleteActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			TextLabelFormat item = listView.getSelectedValue();
			if (item == null) {
				return;
			}
			int option = JOptionPane.showConfirmDialog(this,
				Lang.get("options.confirm.delete.msg", item.name),
				Lang.get("options.confirm.delete.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (option == JOptionPane.YES_OPTION) {
				TextLabelFormat.delete(item);
				updateComponent();
				resultOk = true;
			}
		} catch (Exception e) {
			SwingUtil.showError(this, e);
		}
	}

	/**
	 * Needs a selection that has a databaseConfig, the same rule enableButtonsToPrint applies. The
	 * result of the print dialog is not used here.
	 */
	private void btnPrintActionPerformed(ActionEvent evt) {
		TextLabelFormat item = listView.getSelectedValue();
		if (item == null || item.databaseConfig == null) {
			return;
		}
		MainFrame frame = MainFrame.getInstance();
		PrintRecordsDialog dialog = new PrintRecordsDialog(frame, true);
		if (dialog.showDialog(frame, item)) {}
	}

	/**
	 * Offers every stored format for export, not just the selection, filtered to the .lbl
	 * extension. Load failures go to showError.
	 */
	private void btnExportActionPerformed(ActionEvent evt) {
		try {
			MainFrame mainFrame = MainFrame.getInstance();
			ExportDialog<TextLabelFormat> dialog = new ExportDialog(mainFrame, true);
			dialog.setFileNameExtensionFilter("Label Text2 Barcode .LBL", "lbl");
			List<TextLabelFormat> records = TextLabelFormat.dao.all();
			if (dialog.showDialog(mainFrame, records)) {}
		} catch (Exception e) {
			SwingUtil.showError(this, e);
		}
	}

	/**
	 * Opens TextLabelFormatDialog with no model set. On confirm, the list is reloaded and resultOk
	 * is set.
	 */
	private void menuItemCreateServiceActionPerformed(java.awt.event.ActionEvent evt) {
		MainFrame frame = MainFrame.getInstance();
		TextLabelFormatDialog dialog = new TextLabelFormatDialog(frame, true);
		if (dialog.showDialog(frame)) {
			this.updateComponent();
			resultOk = true;
		}
	}

	/**
	 * Saves only the items checked in the import dialog, then reloads the list; resultOk is left
	 * unchanged.
	 */
	private void menuItemImportFromFileActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			MainFrame mainFrame = MainFrame.getInstance();
			ImportDialog<TextLabelFormat> dialog = new ImportDialog(mainFrame, true);
			dialog.setFileNameExtensionFilter("Label Text2 Barcode .LBL", "lbl");
			if (dialog.showDialog(mainFrame, TextLabelFormat.class)) {
				List<TextLabelFormat> records = dialog.getCheckedItems();
				TextLabelFormat.dao.save(records);
				updateComponent();
			}
		} catch (Exception e) {
			SwingUtil.showError(this, e);
		}
	}

	/**
	 * Clones the selected format and appends " Copy " plus the current date from Dates.dateFormat.
	 * For example, "Shelf" becomes "Shelf Copy " followed by that date. The clone is saved through
	 * the dao and the list is reloaded.
	 */
	private void btnDuplicateActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			TextLabelFormat item = listView.getSelectedValue();
			if (item == null) {
				return;
			}
			TextLabelFormat clone = item.clone();
			clone.name = clone.name + " Copy " + Dates.dateFormat(new Date());
			TextLabelFormat.dao.save(clone);
			updateComponent();
		} catch (Exception e) {
			SwingUtil.showError(this, e);
		}
	}

	/**
	 * Returns unless the event is flagged as still adjusting, so it acts only on events fired
	 * while a selection is changing. It then enables the edit buttons and enables Print according
	 * to the selected item's databaseConfig.
	 */
	private final ListSelectionListener listViewOnItemClick = new ListSelectionListener() {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				return;
			}
			TextLabelFormat item = listView.getSelectedValue();
			enableButtonsToEdit(true);
			enableButtonsToPrint(item.databaseConfig != null);
		}
	};
    /**
     * These components are created and wired in initComponents; the handlers and helpers below
     * read them.
     */
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnDuplicate;
    private javax.swing.JButton btnEdit;
    private javax.swing.JButton btnExport;
    private javax.swing.JButton btnPrint;
    private javax.swing.JPanel containerPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JList<TextLabelFormat> listView;
    private javax.swing.JMenuItem menuItemCreateService;
    private javax.swing.JMenuItem menuItemImportFromFile;
    private javax.swing.JPopupMenu newRecordPopupMenu;
    private javax.swing.JPanel rPanel;
    // End of variables declaration//GEN-END:variables

	private void enableButtonsToEdit(boolean b) {
		// Edit, delete and duplicate all need a selected item, so they are switched on and off
		// together.
		btnEdit.setEnabled(b);
		btnDelete.setEnabled(b);
		btnDuplicate.setEnabled(b);
	}

	private void enableButtonsToPrint(boolean b) {
		// Kept separate because printing also needs a databaseConfig on the selected format.
		btnPrint.setEnabled(b);
	}

	public void updateComponent() {
		try {
			// The list is cleared before loading. If dao.all throws, the list stays empty and the
			// error is shown.
			listModel.clear();
			List<TextLabelFormat> list = TextLabelFormat.dao.all();
			for (TextLabelFormat item : list) {
				listModel.addElement(item);
			}
			// The buttons are disabled and the selection cleared, so the buttons match the empty
			// selection until the user picks an item again.
			enableButtonsToEdit(false);
			enableButtonsToPrint(false);

			listView.clearSelection();
		} catch (Exception e) {
			SwingUtil.showError(this, e);
		}
	}

	public boolean showDialog(Component component) {
		// resultOk is reset so that it only reflects changes made while this showing is open. With
		// a modal dialog, setVisible blocks until the dialog closes, and the value is read after
		// that.
		resultOk = false;
		setLocationRelativeTo(component);
		setVisible(true);
		return resultOk;
	}
}
