/*
 * The Services tab lists the stored T2bTemplate records above a log pane, with an action toolbar
 * and a start/stop button for the FileWatcherService singleton. Each change to the templates goes
 * through T2bTemplate.dao and then restartIfRunning, so a running service reloads the stored list.
 * updateComponent reloads the list from the dao and keeps the selection. T2bLog entries are
 * appended to the pane in their own colour, and service start and stop events refresh the button
 * text. Actions that add templates check the free-version limit first.
 */
package text2barcode.ui.services;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

import juno.concurrent.AsyncTask;
import juno.util.Dates;

import text2barcode.components.mediator.ConcreteDialog;
import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.json.JsonMapper;
import text2barcode.license.LicenseManager;
import text2barcode.models.T2bLog;
import text2barcode.models.T2bTemplate;
import text2barcode.service.FileWatcherService;
import text2barcode.ui.MainFrame;
import text2barcode.ui.TabPanel;
import text2barcode.ui.services.form.NamePanel;
import text2barcode.ui.services.form.OptionsPanel;
import text2barcode.ui.services.form.PrefixSuffixPanel;
import text2barcode.ui.services.form.PrintModePanel;
import text2barcode.ui.services.form.PrinterPanel;
import text2barcode.ui.services.form.ServicePanel;
import text2barcode.ui.services.form.ZaldeTraPanel;
import text2barcode.ui.tools.ExportDialog;
import text2barcode.ui.tools.ImportDialog;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * Pestaña "Servicios": los servicios de impresión (carpetas vigiladas o trabajos por el puerto de
 * red), su asistente, la prueba de impresión, importar/exportar, iniciar/detener y el registro.
 */
public class TemplateListPanel extends JPanel implements TabPanel {

    final DefaultListModel<T2bTemplate> listModel = new DefaultListModel<>();
    final JList<T2bTemplate> listView = new JList<>(listModel);
    final JTextPane logPane = new JTextPane();
    final JButton btnStart = new JButton();
    /**
     * The service's templates list is refilled from the dao before each start; see startServices.
     */
    private final FileWatcherService service = FileWatcherService.getInstance();

    public TemplateListPanel() {
        initComponents();
        // Each log entry is appended in the colour the entry itself reports.
        T2bLog.addListener(e -> {
            T2bLog log = e.getValue();
            SwingUtil.appendToPane(logPane, log.toString(), log.getColor());
        });
        Events.registerServicesStarted(e -> updateStartButton());
        Events.registerServicesStoped(e -> updateStartButton());
        Events.registerError(e -> {
            // Errors of the services are already logged; critical ones are also shown
            if (e.getValue() != null && e.getValue().critical) {
                JOptionPane.showMessageDialog(this, e.getValue().getMessage(), e.getValue().title, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * With a null icon the button shows text only. Otherwise the icon is loaded from
     * /text2barcode/img/<icon>.png.
     */
    private JButton button(String key, String icon, Runnable action) {
        JButton button = new JButton(Lang.get(key));
        if (icon != null) {
            button.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/" + icon + ".png")));
        }
        button.addActionListener(e -> action.run());
        return button;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        JLabel title = new JLabel(Lang.get("TemplateListPanel.title"));
        title.setFont(new Font("Helvetica Neue", 1, 18));
        title.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));

        // Five columns with rows as needed: the nine buttons make one row of five and one of four.
        JPanel toolbar = new JPanel(new java.awt.GridLayout(0, 5, 4, 4));
        toolbar.setBackground(Color.WHITE);
        toolbar.add(button("TemplateListPanel.new", "plus_24", this::newTemplate));
        toolbar.add(button("TemplateListPanel.edit", "edit_24", this::editTemplate));
        toolbar.add(button("TemplateListPanel.duplicate", "copy_16", this::duplicateTemplate));
        toolbar.add(button("TemplateListPanel.delete", "ic_action_delete_dark", this::deleteTemplate));
        toolbar.add(button("TemplateListPanel.preferences", null, this::printerPreferences));
        toolbar.add(button("TemplateListPanel.test", "ic_action_print_dark", this::printTest));
        toolbar.add(button("TemplateListPanel.import", null, this::importTemplates));
        toolbar.add(button("TemplateListPanel.export", null, this::exportTemplates));
        toolbar.add(button("TemplateListPanel.importOld", null, this::importOldTemplates));

        btnStart.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/play_24.png")));
        btnStart.addActionListener(e -> toggleServices());
        JPanel top = new JPanel(new BorderLayout());
        top.setBackground(Color.WHITE);
        top.add(title, BorderLayout.PAGE_START);
        top.add(toolbar, BorderLayout.CENTER);
        top.add(btnStart, BorderLayout.LINE_END);

        logPane.setEditable(false);
        // A double-click edits the selected template, the same as the Edit button.
        listView.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editTemplate();
                }
            }
        });
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(listView), new JScrollPane(logPane));
        // Extra height is shared equally between the list and the log.
        split.setResizeWeight(0.5);
        add(top, BorderLayout.PAGE_START);
        add(split, BorderLayout.CENTER);
        // Sets the button text once before any start or stop event arrives.
        updateStartButton();
    }

    @Override
    public void updateComponent() {
        // The selection is remembered before clearing and restored afterwards, if the reloaded
        // list holds an equal element.
        T2bTemplate selected = listView.getSelectedValue();
        listModel.clear();
        try {
            for (T2bTemplate template : T2bTemplate.dao.all()) {
                listModel.addElement(template);
            }
        } catch (Exception e) {
            // If the dao fails, the list stays empty or holds only the elements added before the
            // error.
            SwingUtil.showError(this, e);
        }
        listView.setSelectedValue(selected, true);
        updateStartButton();
    }

    void updateStartButton() {
        btnStart.setText(Lang.get(service.isRunning() ? "TemplateListPanel.stop" : "TemplateListPanel.start"));
    }

    /**
     * The free version keeps at most AppConfigs.getFreeVersionTemplateLimit() services.
     */
    boolean canAddTemplates(int count) throws Exception {
        // The limit applies only when LicenseManager says the user cannot try. For example, with a
        // limit of 3 and 2 stored, adding 2 gives 4 > 3 and is refused with a warning.
        if (!LicenseManager.get().canTry() && T2bTemplate.dao.count() + count > AppConfigs.getFreeVersionTemplateLimit()) {
            JOptionPane.showMessageDialog(this, Lang.get("TemplateListPanel.limit", AppConfigs.getFreeVersionTemplateLimit()),
                    Lang.get("free_subscription"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The service wizard over a copy of the template; true when finished.
     */
    static ConcreteDialog<T2bTemplate> createWizard(T2bTemplate template) {
        ConcreteDialog<T2bTemplate> dialog = new ConcreteDialog<>(MainFrame.getInstance(), true);
        // Colleagues are added in the order the wizard shows its pages.
        dialog.addColleague(new NamePanel(dialog));
        dialog.addColleague(new ServicePanel(dialog));
        dialog.addColleague(new PrintModePanel(dialog));
        dialog.addColleague(new PrinterPanel(dialog));
        dialog.addColleague(new OptionsPanel(dialog));
        dialog.addColleague(new PrefixSuffixPanel(dialog));
        dialog.addColleague(new ZaldeTraPanel(dialog));
        // A new template has no name yet, so the title gets an empty string.
        dialog.setTitle(Lang.get("TemplateListPanel.wizard", template.name == null ? "" : template.name));
        dialog.setModel(template);
        return dialog;
    }

    private void saveFromWizard(T2bTemplate template) {
        try {
            ConcreteDialog<T2bTemplate> dialog = createWizard(template);
            // Saves only when the wizard finishes. Afterwards it restarts a running service so it
            // picks up the change, then refreshes the list.
            if (dialog.showDialog(this)) {
                T2bTemplate.dao.save(dialog.getModel());
                restartIfRunning();
                updateComponent();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    void newTemplate() {
        try {
            if (canAddTemplates(1)) {
                saveFromWizard(new T2bTemplate());
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Edits a copy, so cancelling leaves the stored service as it was.
     */
    void editTemplate() {
        T2bTemplate selected = listView.getSelectedValue();
        if (selected != null) {
            // The wizard works on a JSON copy, so edits made before a cancel never reach the
            // selected instance.
            saveFromWizard(copy(selected));
        }
    }

    static T2bTemplate copy(T2bTemplate template) {
        try {
            JsonMapper mapper = JsonMapper.getInstance();
            // A deep copy made by a JSON round trip. Failures are wrapped in the unchecked
            // IllegalStateException, so callers without a try, such as editTemplate, let it
            // propagate.
            return mapper.readObject(mapper.stringify(template), T2bTemplate.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void duplicateTemplate() {
        T2bTemplate selected = listView.getSelectedValue();
        try {
            if (selected != null && canAddTemplates(1)) {
                T2bTemplate clone = copy(selected);
                // A fresh uuid tells the clone apart from the original it was copied from.
                clone.uuid = java.util.UUID.randomUUID().toString();
                // The current date in the new name separates repeated duplicates.
                clone.name = clone.name + " Copy " + Dates.dateFormat(new Date());
                T2bTemplate.dao.save(clone);
                updateComponent();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    void deleteTemplate() {
        T2bTemplate selected = listView.getSelectedValue();
        if (selected == null) {
            return;
        }
        int option = JOptionPane.showConfirmDialog(this, Lang.get("options.confirm.delete.msg", selected.name),
                Lang.get("options.confirm.delete.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
            try {
                T2bTemplate.dao.delete(selected);
                restartIfRunning();
                updateComponent();
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    void printerPreferences() {
        T2bTemplate selected = listView.getSelectedValue();
        if (selected == null) {
            return;
        }
        PrinterPreferencesDialog dialog = new PrinterPreferencesDialog(MainFrame.getInstance(), true);
        // Unlike editing, this dialog works on the selected instance itself, which is saved only
        // when the dialog confirms.
        dialog.setModel(selected);
        if (dialog.showDialog(this)) {
            try {
                T2bTemplate.dao.save(selected);
                restartIfRunning();
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    /**
     * Prints the test label in the background; an error is shown.
     */
    void printTest() {
        T2bTemplate selected = listView.getSelectedValue();
        if (selected == null) {
            return;
        }
        // Printing runs on a snapshot, so edits made while the job runs do not affect it.
        T2bTemplate template = copy(selected);
        // The result is ignored; only an error is reported, through the failure callback.
        new AsyncTask<>(() -> {
            template.printTest();
            return true;
        }).async(ok -> {
        }, e -> SwingUtil.showError(this, e));
    }

    void importTemplates() {
        importTemplates(null);
    }

    private void importTemplates(File file) {
        try {
            ImportDialog<T2bTemplate> dialog = new ImportDialog<>(MainFrame.getInstance(), true);
            // The file chooser is limited to .ttb files.
            dialog.setFileNameExtensionFilter("Text2 Barcode services .TTB", "ttb");
            // A given file preselects it in the dialog; null lets the user pick one.
            if (file != null) {
                dialog.setSelectedFile(file);
            }
            if (dialog.showDialog(this, T2bTemplate.class)) {
                List<T2bTemplate> records = dialog.getCheckedItems();
                // The limit is checked against the number of checked items before any of them is
                // saved.
                if (canAddTemplates(records.size())) {
                    T2bTemplate.dao.save(records);
                    restartIfRunning();
                    updateComponent();
                }
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * The services of the old version's data file, through the same import dialog.
     */
    void importOldTemplates() {
        try {
            // The old data is first copied into a .ttb file, which then preselects the import
            // dialog.
            importTemplates(T2bTemplate.copyOldDataBaseToTtb());
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    void exportTemplates() {
        try {
            ExportDialog<T2bTemplate> dialog = new ExportDialog<>(MainFrame.getInstance(), true);
            dialog.setFileNameExtensionFilter("Text2 Barcode services .TTB", "ttb");
            // The export dialog is given every stored template, not only the selected one.
            dialog.showDialog(this, T2bTemplate.dao.all());
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Starts the services with the stored templates, or stops them.
     */
    void toggleServices() {
        try {
            if (service.isRunning()) {
                service.stop();
            } else {
                startServices();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
        // Runs even after a failure, so the label always matches the service's real state.
        updateStartButton();
    }

    void startServices() throws Exception {
        // Clearing first ensures deleted templates are not started again.
        service.templates.clear();
        service.templates.addAll(T2bTemplate.dao.all());
        service.start();
    }

    /**
     * A stopped service stays stopped: only a running one is restarted with the stored list.
     */
    private void restartIfRunning() throws Exception {
        if (service.isRunning()) {
            service.stop();
            startServices();
        }
    }
}
