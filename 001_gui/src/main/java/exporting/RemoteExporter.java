/*
 * Remote exporter lifecycle: init opens the connection used by export and close.
 */
package exporting;

import gui.manager.RemoteExportManager;

public interface RemoteExporter {

	public void init(String configFile,RemoteExportManager manager) throws Exception;
	
	public void closeRemoteDBConnection();
	
	public void export();
	
}
