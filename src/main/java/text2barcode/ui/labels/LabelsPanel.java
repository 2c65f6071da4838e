/*
 * A white tab holding a bold title and one large button. Pressing the button opens the
 * label-format list dialog modally over the main frame. The GroupLayout pins the title to the top
 * left and stretches the button across the width between fixed margins. updateComponent has
 * nothing to refresh, since the tab keeps no data of its own.
 */
package text2barcode.ui.labels;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import text2barcode.ui.MainFrame;
import text2barcode.ui.TabPanel;
import text2barcode.utils.Lang;

/**
 * Pestaña "Etiquetas para CSV": abre la lista de formatos de etiqueta.
 */
public class LabelsPanel extends JPanel implements TabPanel {

    public LabelsPanel() {
        initComponents();
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        btnFormats = new JButton();

        setBackground(new Color(255, 255, 255));

        // Style 1 is Font.BOLD; the button below uses 0, Font.PLAIN.
        jLabel1.setFont(new Font("Helvetica Neue", 1, 18)); // NOI18N
        jLabel1.setText(Lang.get("LabelsPanel.jLabel1.text"));

        btnFormats.setFont(new Font("Helvetica Neue", 0, 18)); // NOI18N
        btnFormats.setForeground(new Color(25, 118, 210));
        // The icon is loaded from the classpath resources, relative to the class's own resource
        // root.
        btnFormats.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_label_dark.png"))); // NOI18N
        btnFormats.setText(Lang.get("LabelsPanel.btnFormats.text"));
        btnFormats.setIconTextGap(10);
        btnFormats.addActionListener(this::btnFormatsActionPerformed);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the title sits 20 px from the left with a flexible gap of at least 490 px
        // after it. The button grows to fill the space between two fixed 72 px margins.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel1)
                .addContainerGap(490, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(72, 72, 72)
                .addComponent(btnFormats, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(72, 72, 72))
        );
        // Vertically: a 30 px gap, the title, another 30 px, then the button fixed at 50 px high.
        // A flexible gap of at least 278 px takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel1)
                .addGap(30, 30, 30)
                .addComponent(btnFormats, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(278, Short.MAX_VALUE))
        );
    }

    private void btnFormatsActionPerformed(ActionEvent evt) {
        MainFrame mainFrame = MainFrame.getInstance();
        // The second argument makes the dialog modal, and MainFrame.getInstance() gives the shared
        // main window as its owner.
        TextLabelFormatListDialog dialog = new TextLabelFormatListDialog(mainFrame, true);
        dialog.showDialog(mainFrame);
    }

    @Override
    public void updateComponent() {
    }

    private JButton btnFormats;
    private JLabel jLabel1;
}
