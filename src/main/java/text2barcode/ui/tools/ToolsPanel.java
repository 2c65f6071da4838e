/*
 * A white tab panel showing a heading and one button; pressing the button opens a
 * PrinterToolsDialog owned by the application's main frame. Its TabPanel refresh hook has no body,
 * because the panel holds no state to update.
 */
package text2barcode.ui.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import text2barcode.ui.MainFrame;
import text2barcode.ui.TabPanel;

/**
 * Show tools panel
 */
public class ToolsPanel extends JPanel
    implements TabPanel {

    /**
     * Init tools panel
     */
    public ToolsPanel() {
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        btnCmdTool = new JButton();

        setBackground(new Color(255, 255, 255));

        // Style 1 is Font.BOLD and 0 is Font.PLAIN, both at 18 points; where the named family is
        // not installed, AWT uses its default logical font instead.
        jLabel1.setFont(new Font("Helvetica Neue", 1, 18)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel1.setText(bundle.getString("ToolsPanel.jLabel1.text")); // NOI18N

        btnCmdTool.setFont(new Font("Helvetica Neue", 0, 18)); // NOI18N
        btnCmdTool.setForeground(new Color(25, 118, 210));
        // If the image resource is missing, getResource returns null and ImageIcon throws, so the
        // panel cannot be built.
        btnCmdTool.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/terminal_24.png"))); // NOI18N
        btnCmdTool.setText(bundle.getString("ToolsPanel.btnCmdTool.text")); // NOI18N
        btnCmdTool.setIconTextGap(10);
        btnCmdTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCmdToolActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The heading sits 20 px from the left edge; the button stretches to fill the width left
        // between its two 72 px margins.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel1)
                .addContainerGap(490, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(72, 72, 72)
                .addComponent(btnCmdTool, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(72, 72, 72))
        );
        // Top to bottom: 30 px gap, heading, 30 px gap, then the button at a fixed height of 50
        // px, with the remaining height left empty below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel1)
                .addGap(30, 30, 30)
                .addComponent(btnCmdTool, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(278, Short.MAX_VALUE))
        );
    }

    /**
     * A new dialog is created on each click, so nothing is carried over from one use of the tool
     * to the next.
     */
    private void btnCmdToolActionPerformed(ActionEvent evt) {
        MainFrame mainFrame = MainFrame.getInstance();
        PrinterToolsDialog dialog = new PrinterToolsDialog(mainFrame);
        dialog.showDialog(mainFrame);
    }

    /**
     * Has no body because nothing on this panel depends on application state.
     */
    @Override
    public void updateComponent() {
    }

    private JButton btnCmdTool;
    private JLabel jLabel1;
}
