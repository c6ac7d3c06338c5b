/*
 * Creates or edits one transponder number while a background thread polls a USB HID reader to fill
 * the number in. customize sets the shared flags, builds and fills the form, then starts a thread
 * running run. Every sleepingTime ms, run opens the reader through initReader when needed, reads a
 * frame via readResponse (checked with buildCRC) and writes the number into the input.
 * checkReader, doCancel and isRunning are shared between that thread and the Swing side.
 * handleSave stores the number with the parent's party; dispose stops the thread before closing.
 */
package gui.dialog;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;

import data.Transponder;
import data.terminal.CRCException;
import data.terminal.DeisterTerminal;
import data.terminal.Terminal;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.common.RunAndCancelable;
import gui.common.ThreadCanceller;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.TeamList;
import gui.element.list.TransponderList;
import gui.element.list.common.JxTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

/**
  * Transponder editor
  *
  * @see gui.dialog.common.Editor
  */
public class TransponderEditor extends Editor implements RunAndCancelable {
    /**
     * Created in fillFields from transponderID, then updated and saved by handleSave.
     */
    private transient Transponder transponder;
    /**
     * -1 when no parameter was given, marking a new transponder. It selects the title and decides
     * whether handleSave selects the new row in a TransponderList.
     */
    private int    transponderID;

    /** The save button */
    private JxButton    saveButton;
    private LabeledTextField transponderNumberInput;
    private LabeledTextField readerStatusMsg;
    private LabeledCheckBox readerActivationBox;

    //controller
    private final int labelWidth = 140;
    /**
     * Background reader thread, started in customize with this editor as its Runnable.
     */
    private transient Thread thread;
    /**
     * Set true in customize and cleared by dispose; both run's loop condition and its sleep check
     * it.
     */
    private AtomicBoolean checkReader;
    /**
     * Raised by dispose or invokeCancellation. run stops looping once it sees the flag, after
     * finishing its current iteration.
     */
    private AtomicBoolean doCancel;
    /**
     * Set true when run starts and false after its loop ends. The window's own dispose happens
     * only when it reads false.
     */
    private AtomicBoolean isRunning;
    /**
     * Poll interval of the reader loop in milliseconds, and also the longest time dispose waits
     * for the thread to end.
     */
    private long sleepingTime;

	//reader
	private transient HIDManager hidManager;
	/**
	 * Open reader handle, or null when none is open. run reopens it whenever it is null, and each
	 * caught error in run closes it so the next poll starts fresh.
	 */
	private transient HIDDevice device;

    /**
     * Creates a new TransponderEditor
     */
    public TransponderEditor() {
        super();
    }

    /**
     * Creates a new TransponderEditor
     */
    public TransponderEditor(final Requeryable parent) {
        super(parent);
    }

    /**
     * Creates a new TransponderEditor
     */
    public TransponderEditor(final Requeryable parent, final Parameter parameter) {
        super(parent, parameter);
    }

    /**
     * Customizes the editor
     */
    public void customize() {
        // These flags must exist before the thread starts and before any dispose, since both read
        // them.
        sleepingTime = 1000;
        doCancel = new AtomicBoolean(false);
        isRunning = new AtomicBoolean(false);
        if (parameter == null) {
            transponderID = -1;
        } else {
            transponderID = parameter.getIntValue("transponder_id");
        }
        setSize(420, 180);
        setLocation(150, 150);
        if (transponderID == -1) {
            setTitle("Neuer Transponder");
        } else {
            setTitle("Transponder ändern");
        }
        // createForm must run before fillFields and before the thread starts, because both write
        // into its fields.
        createForm();
        fillFields();

        // HID Reader
        checkReader = new AtomicBoolean(true);
        // Started only after the form exists, because run reads the activation checkbox and writes
        // the status and number fields on its first pass.
        this.thread = new Thread(this);
        this.thread.setName("DeisterUdl5Reader");
        this.thread.start();

        setFocus(transponderNumberInput.getTextField());
    }

    /**
     * Create the form
     */
    public void createForm() {
        setLayout(new BorderLayout());
        JPanel MainPanel = new JPanel();
        MainPanel.setLayout(new VerticalLayout());
        MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,5,5,5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        
        transponderNumberInput = new LabeledTextField("Transponder:", "", 16, labelWidth);
        Font font = transponderNumberInput.getTextField().getFont();
        // Same font family as the default, but bold at 16 pt.
        transponderNumberInput.getTextField().setFont(new Font(font.getFamily(), Font.BOLD, 16));
        font = null;
        MainPanel.add(transponderNumberInput);

        // The initial state comes from the ActivateUHFMouse config property. Each click writes and
        // saves the new state at once. run rereads the checkbox on every poll, so a toggle takes
        // effect within about one interval.
        readerActivationBox = new LabeledCheckBox("UHF Mouse aktivieren:", Globals.getInstance().getConfig().getBooleanProperty("ActivateUHFMouse"), labelWidth);
        readerActivationBox.getCheckBox().addActionListener(new ActionListener() {

        	public void actionPerformed(ActionEvent e) {
        		Globals.getInstance().getConfig().setBooleanProperty("ActivateUHFMouse", readerActivationBox.getCheckBox().isSelected());
        		Globals.getInstance().getConfig().saveConfig();
        	}

        });
        MainPanel.add(readerActivationBox);

        readerStatusMsg = new LabeledTextField("", "Suche UHF Mouse ...", 20, labelWidth);
        // Styled like a plain label: read-only, borderless, with no background of its own. The
        // reader thread replaces its text with status messages.
        readerStatusMsg.getTextField().setEditable(false);
        readerStatusMsg.getTextField().setBorder(null);
        readerStatusMsg.getTextField().setBackground(null);
        
        MainPanel.add(readerStatusMsg);
        
        add(MainPanel);

        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");

        helpButton.setEnabled(false);

        ButtonPanel.add(saveButton);
        ButtonPanel.add(cancelButton);
        ButtonPanel.add(helpButton);

        saveButton.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    handleSave();
                }
            }
        );

        cancelButton.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    handleCancel();
                }
            }
        );

        add(ButtonPanel, BorderLayout.SOUTH);
    }

    /**
     * Fill all fields
     */
    protected void fillFields() {
        try {
            transponder = new Transponder(transponderID);
            transponderNumberInput.getTextField().setText(transponder.getTransponderNumber());
        } catch (Exception e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(this, "Fehler in der Anzeige des Transponders: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save (insert/update) the transponder to the database and close the editor afterwards
     */
    public synchronized void handleSave() {
        try {
            // The party id comes from the parent's parameter, not this editor's, so the parent
            // must carry party_id.
            transponder.setTransponderNumber(transponderNumberInput.getTextField().getText());
            transponder.setPartyID(parent.getParameter().getIntValue("party_id"));
            transponder.saveData();

            // The window is disposed before the parent is requeried; dispose also stops the reader
            // thread.
            dispose();

            requeryParent();
            resetTeamListNavigators();
            // Only a new transponder shown in a TransponderList gets selected, using the id the
            // saved transponder reports afterwards.
            if (transponderID == -1 && // newly created transponder
                    parent instanceof TransponderList) {
                ((TransponderList)parent).setSelectedParameter(
                        Parameter.createSimple("transponder_id", transponder.getTransponderID()));
            }
        } catch (Exception e) {
            // On failure nothing is disposed and the reader keeps running, so the user can correct
            // the number and save again.
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Transponders: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Closes the editor
     */
    public void handleCancel() {
        this.dispose();
    }

    /**
     * Both flags are set first so that run leaves its loop, then a ThreadCanceller is created for
     * this editor. Its cancelVictim override waits up to sleepingTime ms for the thread and closes
     * the device. It then releases the HID manager and calls the window's own dispose only if
     * isRunning has turned false.
     */
    public synchronized void dispose() {
    	checkReader.set(false);
        doCancel.set(true);
    	new ThreadCanceller(this) {
		
			@Override
	        public void cancelVictim() {
	            super.cancelVictim();
	            // An interrupted join is ignored, and the cleanup below still runs.
	            try { getThread().join(getSleepingTime()); } catch (InterruptedException ie) { }
	            if (hidManager != null) {
	                closeDevice();
	                hidManager.release();
	                hidManager = null;
	            }
	            // If the thread is still inside an iteration after the wait, the window is not
	            // disposed here.
	            if (!isRunning.get()) {
	                TransponderEditor.super.dispose();
	            }
			}
	    };
    }

    /**
     * Liest alle Teamlisten, die einen Navigator mit Filterfeld haben und
     * setzt den Text des Navigators zurück auf nichts.
     */
    private void resetTeamListNavigators() {
        Vector<JxTable> jxTables = globals.getMain().getJxTables();
        for (int i=0; i<jxTables.size(); i++) {
            if (jxTables.get(i) instanceof TeamList &&
                    jxTables.get(i).getNavigator() != null) {
                jxTables.get(i).getNavigator().getSearchInput().setText("");
            }
        }
    }

	public Thread getThread() {
        return this.thread;
	}

	/**
	 * Only raises doCancel. run finishes its current iteration, including a sleep already in
	 * progress, before leaving the loop.
	 */
	public void invokeCancellation() {
        this.doCancel.set(true);
	}

	public long getSleepingTime() {
    	return this.sleepingTime;
	}

    /**
     * Returns true only when a matching reader was opened. The HID manager is fetched and any
     * previously open device is closed. Then the first listed device whose manufacturer string
     * matches (ignoring case) and whose upper-cased product string has the checked prefix is
     * opened. It is opened by vendor and product id with no serial number and switched to blocking
     * reads.
     */
    private boolean initReader() {
		boolean success = false;
	    try {
	        this.hidManager = HIDManager.getInstance();
	    } catch (IOException ioe) {
	    	log.error("Fehler beim Initialisieren von HIDManager", ioe);
	        this.readerStatusMsg.getTextField().setText("Fehler beim Initialisieren von HIDManager.");
	        // Returns false with the error as status text. run calls this again on its next pass,
	        // because device is still null.
	        return success;
	    }
	    closeDevice();
	    try {
    		HIDDeviceInfo[] infos = hidManager.listDevices();
    		for (int d=0; infos != null && d<infos.length; d++) {
    			if (infos[d].getManufacturer_string() != null &&
    					infos[d].getManufacturer_string().equalsIgnoreCase("deister electronic")
    					&& infos[d].getProduct_string() != null &&
    			        infos[d].getProduct_string().toUpperCase().startsWith("UDL 5")) {
    				log.debug("Manfacturer: " + infos[d].getManufacturer_string());
    				log.debug("Product: " + infos[d].getProduct_string());
    				log.debug("vendor-id: " + infos[d].getVendor_id());
    				log.debug("product-id: " + infos[d].getProduct_id());
    				log.debug("\n");
    				this.device = this.hidManager.openById(infos[d].getVendor_id(), infos[d].getProduct_id(), null);
    				this.device.enableBlocking();
    				success = true;
    				break;
    			}
    		}
    	} catch (IOException ioe) {
    		// A failure while listing or opening leaves success false, and run retries on its next
    		// pass.
    		this.readerStatusMsg.getTextField().setText("UHF Mouse nicht angeschlossen.");
    	}
        if (success) {
        	this.readerStatusMsg.getTextField().setText("UHF Mouse bereit.");
        }
    	return success;
    }

	public void run() {
        isRunning.set(true);
        log.debug("run called");
        int[] response;
        // Loops until dispose clears checkReader or doCancel is raised. isRunning is set just
        // above and cleared only after the loop.
        while (checkReader.get() && this.isRunning.get() && !this.doCancel.get()) {
        	try {
        		// With the option off, nothing is read and an open device stays open. The loop
        		// still sleeps and keeps rechecking the checkbox.
        		if (!this.readerActivationBox.getCheckBox().isSelected()) {
        			this.readerStatusMsg.getTextField().setText("UHF Mouse Option nicht aktiviert.");
        		} else {
                    if (this.device == null) {
                    	initReader();
                    }
					if (this.device != null) {
						this.readerStatusMsg.getTextField().setText("UHF Mouse bereit.");
						response = this.readResponse();
						// A frame is accepted only with 12 to 31 entries and a second entry of 29
						// or 30. The empty array that readResponse returns for an all-zero read
						// fails the length test.
						if (response.length > 11 && response.length <= 31 && (response[1] == 29 || response[1] == 30)) {
							String tmp = Terminal.getHexValues(response).replaceAll("\\s", "");
							// This drops the first 9 and last 6 hex characters and keeps the
							// transponder form of the rest. A middle part "0A1B2C3D" becomes
							// "1B2C3D"; "ABC" becomes "000ABC".
							tmp = Transponder.toTransponderNumber(tmp.substring(9, tmp.length()-6));
							this.transponderNumberInput.setText(tmp);
						}
					}
        		}
				// The sleep is skipped once cancelling has begun, so the loop ends right away.
				if (checkReader.get() && !this.doCancel.get()) {
					Thread.sleep(this.sleepingTime);
				}
			} catch (InterruptedException ie) {
				// Each caught error closes the device, so the next iteration reopens it through
				// initReader. An IOException's message is shown as the status text.
				ie.printStackTrace();
				this.closeDevice();
			} catch (IOException ioe) {
				this.readerStatusMsg.getTextField().setText(ioe.getMessage());
				this.closeDevice();
			} catch (Exception e) {
				log.error("UHF Mouse Fehler", e);
				this.readerStatusMsg.getTextField().setText("UHF Mouse Fehler");
				this.closeDevice();
			}
        }
        log.debug("run end");
        this.isRunning.set(false);
	}

	/**
	 * Close failures are ignored, and device is set to null even after an IOException; run uses
	 * that null to decide when to reopen.
	 */
	private void closeDevice() {
    	try {
    		if (this.device != null) {
    			this.device.close();
    		}
    	} catch (IOException ioe) {
    	}
    	this.device = null;
	}

    /**
     * Computes a reflected CRC-16 with polynomial 0x8408, start value 0xFFFF and no final XOR over
     * data from index 2 on, so the first two entries are excluded. The result is low byte first:
     * Crc[0] holds bits 0 to 7 and Crc[1] holds bits 8 to 15. With fewer than three entries
     * nothing is mixed in, giving {0xFF, 0xFF}.
     */
    public int[] buildCRC(int[] data) {
        int crcPolynomial = 0x8408;
        int crc = 0xffff;
        int[] Crc = new int[2];
        for (int i=2; i < data.length; i++) {
            crc ^= data[i];
            for (int j=0; j<8; j++) {
                // Each bit step shifts right and, when Terminal.parseBoolean accepts the dropped
                // low bit, folds in the polynomial.
                if (Terminal.parseBoolean(crc & 0x01)) {
                    crc = (crc >> 1) ^ crcPolynomial;
                } else {
                    crc >>= 1;
                }
            }
        }
        Crc[0] = crc & 0xff;
        Crc[1] = crc >> 8;
        return Crc;
    }

    /**
     * Reads one frame of at most 32 bytes, waiting up to 100 ms. Bytes are collected up to and
     * including the first 0xFE; if all are zero, an empty array is returned. Otherwise shift
     * sequences are replaced. The last entry must be 0xFE or 0x00, and the two before it must
     * equal buildCRC of all earlier entries, or CRCException is thrown. Example: in a 14-entry
     * frame the CRC covers entries 2 to 10, entries 11 and 12 hold it, and entry 13 is the
     * terminator.
     */
    private synchronized int[] readResponse() throws CRCException {
    	final byte[] buffer = new byte[32];
    	int[] response;
    	int[] check;
    	int tmp;
    	int[] crc;
        this.device.readTimeout(buffer, 100);
    	boolean isNull = true;
    	ArrayList<Integer> list = new ArrayList<Integer>();
    	for (int i=0; i<buffer.length; i++) {
    		tmp = Terminal.xint(buffer[i]);
    		if (tmp != 0) {
    			isNull = false;
    		}
			list.add(tmp);
    		if (tmp == 0xFE) {
    			break;
    		}
    	}
    	if (isNull) {
    		list = new ArrayList<Integer>();
    	}
    	response = new int[list.size()];
    	if (!isNull) {
	        for (int i=0; i<list.size(); i++) {
	            response[i] = list.get(i);
	        }
	        // The terminator and CRC checks run on the array after shift replacement, so its
	        // length can differ from the raw byte count.
	        response = DeisterTerminal.replaceShiftCommands(Terminal.getHexValues(response));
	        log.debug("<< " + DeisterTerminal.getHexValues(response));

	        if (response[response.length-1] != 0xFE && response[response.length-1] != 0x00) {
	            throw new CRCException();
	        }
	        check = new int[response.length - 3];
	        for (int i=0; i<response.length - 3; i++) {
	            check[i] = response[i];
	        }
	        crc = buildCRC(check);
	        if (!(crc[0] == response[response.length - 3] &&
	              crc[1] == response[response.length - 2])) {
	            throw new CRCException();
	        }
    	}
        return response;
    }

    protected void setLogger() {
        // Names the logger after the runtime class, filling the inherited log field used
        // throughout this editor.
        log = Logger.getLogger(this.getClass());
    }

	public boolean isRunning() {
		// Reports the flag that run maintains; the window's final dispose happens only while it is
		// false.
		return this.isRunning.get();
	}

}
