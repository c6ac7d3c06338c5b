package gui.dialog;

import global.Globals;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Format;

public class InfoDialog extends JxDialog {

	/**
	 * Created at field initialization, so it exists before createForm attaches its listener.
	 */
	private JxButton OkButton = new JxButton("OK");
    private JTextArea salesContact;
    
    /**
     * Fixed dialog size, also used to offset the position from the main window.
     */
    private int width = 410;
    private int height = 400;

    public InfoDialog()
    {
    	super("Info");
    	createForm();
        // setSize runs after the pack at the end of createForm, so the packed size is replaced by
        // 410 by 400.
        setSize( width, height );

        // Offsets the dialog from the main window's top-left corner by half its own size: a main
        // window at (100, 50) gives (305, 250).
        int x = new Double( globals.getMain().getLocation().getX() + (width/2)).intValue();
        int y = new Double( globals.getMain().getLocation().getY() + (height/2)).intValue();

        setLocation(new Point(x, y));
        setResizable(false);
 
        setVisible(true);
    }

    public void createForm()
    {
        setLayout(new BorderLayout());

        JPanel MainPanel = new JPanel();
        MainPanel.setLayout( new VerticalLayout( 8 ) );
        
        MainPanel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 5, 5, 5),
                BorderFactory.createEtchedBorder() ),
            BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );

        JLabel title = new JLabel("Jexa");
        title.setFont( new Font(title.getFont().getFamily(),Font.BOLD, 18));

        MainPanel.add(title);

        JLabel subtitle = new JLabel("The Java Examination Project");
        subtitle.setFont( new Font(subtitle.getFont().getFamily(), Font.BOLD, 14));

        MainPanel.add(subtitle);
        
        JLabel version = new JLabel("Version: " + Globals.VERSION);
        version.setFont( new Font(version.getFont().getFamily(), Font.BOLD, 12));

        MainPanel.add(version);
        
        JLabel autor = new JLabel("Autor: Max Beispiel, 00000 Musterstadt (D) ");
        autor.setFont( new Font(autor.getFont().getFamily(),Font.BOLD, 12));

        MainPanel.add(autor);
        
        JLabel copyrights = new JLabel("© Copyrights Max Beispiel, 2007-2023");
        copyrights.setFont( new Font(copyrights.getFont().getFamily(), Font. PLAIN, 10));

        MainPanel.add(copyrights);

        addLine(MainPanel);
        
        JLabel licenceTitle = null;
        // Read-only text area whose null background makes it take its parent's background, so the
        // multi-line licence text reads like a label.
        JTextArea licencee = new JTextArea( 5,20 );
        licencee.setFont(new Font(licencee.getFont().getFamily(), Font.BOLD, 12));
        licencee.setEditable(false);
        licencee.setBackground(null);
        
        // A valid licence shows the licensee, then the ID and, after a tab, either the end date as
        // dd.MM.yyyy when limited or an unlimited notice; otherwise a red warning text is shown.
        if( globals.getLicence().isValid() )
        {
            licenceTitle = new JLabel("Dieses Produkt ist registriert:");
            licenceTitle.setFont( new Font(licenceTitle.getFont().getFamily(),Font.BOLD, 12));

            MainPanel.add( licenceTitle );
            
            String licenceText = globals.getLicence().getLicencee() + "\n\n";
            licenceText += "#ID: " + globals.getLicence().getId() + "\t";
            if(globals.getLicence().isLimited() )
            	licenceText += "Gültig bis " + Format.format(globals.getLicence().getEndDate(), "dd.MM.yyyy");
            else
            	licenceText += "Uneingeschränkt gültig";
            licencee.setText( licenceText );
            MainPanel.add( licencee );
        }
        else
        {
            licenceTitle = new JLabel("Keine Registrierung vorhanden");
            licenceTitle.setFont( new Font(licenceTitle.getFont().getFamily(),Font.BOLD, 12));

            MainPanel.add( licenceTitle );
            licencee.setForeground( Color.RED );
            // This text only informs; no timer or shutdown is started in this class.
            licencee.setText( "Dieses Produkt ist nicht registeriert oder die Lizenzierung ist\n"
                            + "abgelaufen. \n\n"
                            + "Das Programm wird nach 15 Minuten beendet." );

             MainPanel.add( licencee );
        }

        addLine(MainPanel);
        
        add(MainPanel);

        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());

        OkButton.addActionListener( new ActionListener()
        	{
				public void actionPerformed( ActionEvent event ) {
						handleOk();
				}
			});

        ButtonPanel.add(OkButton);

        add(ButtonPanel, BorderLayout.SOUTH);

       pack();
    }

    /**
     * Separator made from a label of underscores; the string length, not the panel width, sets how
     * wide the line appears.
     */
    private void addLine( JPanel panel )
    {
    	JLabel line = new JLabel("____________________________________________________");
        line.setFont(new Font(line.getFont().getFamily(),Font.PLAIN, 12));

        panel.add(line);
    }
    
    @Override
    public void handleOk()
    {
        dispose();
    }

    /**
     * Same effect as handleOk, since the dialog only displays information and holds nothing to
     * save.
     */
    @Override
    public void handleCancel()
    {
        dispose();
    }
}
