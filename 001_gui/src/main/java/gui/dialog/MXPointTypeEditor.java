/*
 * Dialog that creates or renames a point scheme (MXPointType), which holds only a title here.
 * customize takes the ID from the parameter (-1 when there is none), sizes and titles the window,
 * and then calls createForm before fillFields, because fillFields writes into titleInput, which
 * createForm creates. fillFields loads an MXPointType for that ID into mxPointType. handleSave
 * writes the edited title into that same object and saves it, so a save depends on fillFields
 * having succeeded. After a save the parent is requeried and, for a new scheme shown in an
 * MXPointTypeList, the new entry is selected.
 */
package gui.dialog;

import data.MXPointType;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.MXPointTypeList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class MXPointTypeEditor extends Editor {
    private LabeledTextField titleInput;

    /**
     * Is -1 when the dialog opens without a parameter. Any value of 0 or less gets the title for a
     * new scheme.
     */
    private int mxPointTypeID;
    private MXPointType mxPointType;
    private JxButton saveButton;

    private final int labelWidth = 100;

    public MXPointTypeEditor() {
    }
    
    public MXPointTypeEditor(Requeryable parent) {
        super(parent);
    }
    
    public MXPointTypeEditor(Requeryable parent, Parameter parameter) {
        super(parent, parameter);
    }

    @Override
    public void customize() {
        // No parameter means a new scheme is being created, which is marked by ID -1.
        if (parameter == null) {
            mxPointTypeID = -1;
        } else {
            mxPointTypeID = parameter.getIntValue("mx_point_type_id");
        }
        
        setSize(260, 140);
        setLocation(150, 150);
        setResizable(false);
        if (mxPointTypeID <= 0) {
            setTitle("Neues Punkteschema");
        } else {
            setTitle("Punkteschema ändern");
        }

        createForm();
        
        fillFields();

        // Runs after fillFields, so focus lands on the text field once it holds the loaded title.
        setFocus(titleInput.getTextField());
    }
    
    @Override
    public void createForm() {
        this.setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        mainPanel.setBorder(
        BorderFactory.createCompoundBorder(
          BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 5, 5, 5),
            BorderFactory.createEtchedBorder()
          ),
          BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );

        titleInput = new LabeledTextField("Bezeichnung:", "", 10, labelWidth);
        mainPanel.add(titleInput);

        this.add(mainPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Save goes through the inherited handleOk rather than calling handleSave directly.
        saveButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              handleOk();
          }
        });
        
        cancelButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              handleCancel();
          }
        });

        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void fillFields() {
        try {
            // The ID, -1 for a new scheme, goes straight to the MXPointType constructor. If that
            // throws, mxPointType keeps its previous value (null on the first load), the error is
            // shown and the dialog stays open.
            mxPointType = new MXPointType(mxPointTypeID);
            titleInput.getTextField().setText(mxPointType.getTitle());
        } catch (Exception e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(
                this, 
                "Fehler in Anzeige des Punkteschemas: " + e.getMessage(), 
                "Fehler", 
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    @Override
    public void handleSave() {
        try {
            // Reuses the object loaded in fillFields, so the save targets the same ID that was
            // displayed.
            mxPointType.setTitle(titleInput.getTextField().getText());
            mxPointType.saveData();

            // The dialog closes only after saveData returns. Any exception skips dispose and
            // requery and leaves the input in place for correction.
            dispose();
            requeryParent();
            // Applies only to a dialog opened with ID -1. It runs after requeryParent, so the
            // selection is set on the reloaded list, using the ID read back from the saved object.
            if (mxPointTypeID == -1 && parent instanceof MXPointTypeList) {
                ((MXPointTypeList) parent).setSelectedParameter(
                        Parameter.createSimple("mx_point_type_id", mxPointType.getPointTypeID()));
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                this, 
                "Fehler beim Speichern des Punkteschemas" + e.getMessage(), 
                "Fehler", 
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    @Override
    public void handleCancel() {
        dispose();
    }

    @Override
    protected void setLogger() {
        log = Logger.getLogger(getClass());
    }
}
