package util;

import java.util.Date;
import java.util.Vector;

/**
 * STAND-IN fuer die Lizenzpruefung des Herstellers: Lizenz und Schluesselformat liegen nicht im
 * Repository und werden nicht nachgebaut. Diese Klasse lehnt immer ab: isValid() ist false, es
 * gibt keinen Lizenznehmer, keine ID, kein Ablaufdatum und keine oeffentlichen Exportprofile.
 * Kein Schluessel, keine Datei, keine Einstellung und kein Datum macht sie gueltig.
 * Das Programm zeigt daher beim Start den Hinweis und endet nach 15 Minuten (gui.Main).
 */
public class Licence
{
	public Licence()
	{
	}

	public boolean isValid()
	{
		return false;
	}

	public String getLicencee()
	{
		return null;
	}

	public String getId()
	{
		return null;
	}

	public boolean isLimited()
	{
		return false;
	}

	public Date getEndDate()
	{
		return null;
	}

	public Vector<PublicExportProfile> getPublicExportProfiles()
	{
		return new Vector<PublicExportProfile>();
	}

	public PublicExportProfileData getPublicExportProfileData(long profileId) throws Exception
	{
		throw new Exception("Keine gültige Lizenz: Exportprofil " + profileId + " ist nicht verfügbar.");
	}

	/**
	 * Oeffentliches Exportprofil einer Lizenz (ohne Lizenz gibt es keines).
	 */
	public static class PublicExportProfile
	{
		private long profileId;
		private String profileName;
		private String customerCode;

		public PublicExportProfile(long profileId, String profileName, String customerCode)
		{
			this.profileId = profileId;
			this.profileName = profileName;
			this.customerCode = customerCode;
		}

		public long getProfileId()
		{
			return profileId;
		}

		public String getProfileName()
		{
			return profileName;
		}

		public String getCustomerCode()
		{
			return customerCode;
		}
	}

	/**
	 * Zugangsdaten eines oeffentlichen Exportprofils (ohne Lizenz gibt es keine).
	 */
	public static class PublicExportProfileData
	{
		private String customerCode;
		private String interfaceUrl;
		private String interfaceUser;
		private String interfacePass;
		private String remoteDbName;
		private String remoteDbUser;
		private String remoteDbPass;

		public PublicExportProfileData(String customerCode)
		{
			this.customerCode = customerCode;
		}

		/**
		 * Ohne Lizenz gibt es keinen Ort zum Speichern.
		 */
		public void saveData(boolean commit) throws Exception
		{
			throw new Exception("Keine gültige Lizenz: Exportprofil kann nicht gespeichert werden.");
		}

		public String getCustomerCode() { return customerCode; }
		public String getInterfaceUrl() { return interfaceUrl; }
		public void setInterfaceUrl(String interfaceUrl) { this.interfaceUrl = interfaceUrl; }
		public String getInterfaceUser() { return interfaceUser; }
		public void setInterfaceUser(String interfaceUser) { this.interfaceUser = interfaceUser; }
		public String getInterfacePass() { return interfacePass; }
		public void setInterfacePass(String interfacePass) { this.interfacePass = interfacePass; }
		public String getRemoteDbName() { return remoteDbName; }
		public void setRemoteDbName(String remoteDbName) { this.remoteDbName = remoteDbName; }
		public String getRemoteDbUser() { return remoteDbUser; }
		public void setRemoteDbUser(String remoteDbUser) { this.remoteDbUser = remoteDbUser; }
		public String getRemoteDbPass() { return remoteDbPass; }
		public void setRemoteDbPass(String remoteDbPass) { this.remoteDbPass = remoteDbPass; }
	}
}
