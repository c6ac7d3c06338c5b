/*
 * Lists the IPv4 addresses of the host's network interfaces. Each entry's value is the address
 * without its last octet, and its label shows the full address and the adapter name. requery
 * rebuilds the list and reselects the prefix stored under NetworkHostMainPart in the config. value
 * changes only through setValue or requery.
 */
package gui.element.combobox;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import global.Globals;

import gui.element.combobox.common.JxComboBox;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class NetworkAdapterComboBox extends JxComboBox {

	private Logger logger = Logger.getLogger(this.getClass());
	private Globals globals = Globals.getInstance();
	private String value;
	
	public NetworkAdapterComboBox() {
		requery();
	}

	@Override
	public void requery() {
		try {
			removeAllItems();
			setModel(new NetworkAdapterModel());
			value = globals.getConfig().getProperty("NetworkHostMainPart");
			setSelection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelection() {
		setSelectedItem(value);
	}
	
	public void setValue(String value){
		this.value = value;
		setSelection();
	}

	public String getValue() {
		return value;
	}
	
	public class NetworkAdapterModel extends JxComboBoxModel {
		
		public NetworkAdapterModel() {
			try {
				NetworkInterface ni;
				InetAddress ia;
				
				// A SocketException while enumerating is swallowed, leaving whatever entries were
				// added before it.
				Enumeration<NetworkInterface> enni = NetworkInterface.getNetworkInterfaces();
				    while (enni.hasMoreElements ()) {
					  ni = enni.nextElement ();
					  Enumeration<InetAddress> enia = ni.getInetAddresses();
					  while (enia.hasMoreElements()) {
						  ia = enia.nextElement();
						  // only dotted (IPv4) addresses have a main part
						  if (ia.getHostAddress().lastIndexOf(".") < 0)
							  continue;
						  addElement(new JxComboBoxModelValue(ia.getHostAddress().substring(0, ia.getHostAddress().lastIndexOf(".")),
								  ia.getHostAddress() + " - " + ni.getDisplayName()));
					  }
				    }
			} catch (SocketException e) {
				
			}
		}
	}
}
