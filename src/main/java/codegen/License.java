package codegen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class License {
	private final String appVersion = "1.x"; //NON-NLS
	private final String releaseDate = "14.03.2026"; //NON-NLS
	private String expiryDate = "";
	private String purchaseDate = "";

	/**
	 * Reads the public key from the class-relative resource. Any failure is reported and yields
	 * null, which makes the later verification fail.
	 */
	private PublicKey loadPublicKey() {
		PublicKey key = null;
		try {
			InputStream is = getClass().getResourceAsStream("default.dat"); //NON-NLS

			// Get the size of the file
			long length = is.available();
			int intLength = (int) length;

			// Create the byte array to hold the data
			byte[] keyBytes = new byte[intLength];

			// Read in the bytes
			int offset = is.read(keyBytes);

			// A single read may return fewer bytes than available(), so reading continues until
			// the whole key is in the buffer.
			while (offset != intLength) {
				offset += is.read(keyBytes, offset, intLength - offset);
			}

			is.close();

			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN"); //NON-NLS
			key = keyFactory.generatePublic(pubKeySpec);
		} catch (Exception e) {
			System.err.print("Info: Can not find default.dat file\n");
		}
		return key;
	}

	/**
	 * Each byte comes from a five-character group, whose third and fourth characters are hex
	 * digits. For example, "0x1F,0xA0" has length 9, which gives (9+1)/5 = 2 bytes, 0x1F and 0xA0.
	 */
	public final byte[] hexToBytes(String s) {
		byte[] res = new byte[(s.length() + 1) / 5];
		for (int i = 0, j = 0; i < s.length(); i += 5, j++) {
			String h = s.substring(2 + i, 4 + i);
			int n = Integer.parseInt(h, 16);
			res[j] = (byte) (n & 0xFF);
		}
		return res;
	}


	/**
	 * True only on the calendar day exactly 60 days after releaseDate, or when releaseDate cannot
	 * be parsed. Every other day returns false.
	 */
	public final boolean isWithinTrialWindow() {
		int i = 0;
		int dayCounter = 1;

		java.util.Date currentDate = new java.util.Date();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy"); //NON-NLS

		Calendar trialExpiration = new GregorianCalendar();
		trialExpiration.setTime(currentDate);
		try {
			trialExpiration.setTime(formatter.parse(releaseDate));
			trialExpiration.add(Calendar.DATE, 60);
			if (formatter.format(currentDate).toString().equals(formatter.format(trialExpiration.getTime()).toString())) {
				i = 1;
			} else i = 0;

		} // end try
		catch (java.text.ParseException e) {
			i = 1;
		} // end catch
		return (i == 1);
	}

	/**
	 * Each license contains the purchase date in its signed text.
	 * Checks if this date is not after the oldest purchase date allowed for this release.
	 *
	 * @return true if the license file is too old for this release or has no purchase date
	 */
	private boolean isPurchaseDateTooOld() {
		int i = 0;
		boolean isOldGood = true;
		if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
			System.out.println("Purchase date found is: " + purchaseDate); //NON-NLS
			System.out.println("Oldest allowed purchase date is: " + CodegenConfig.getInstance().getReleaseDate()); //NON-NLS
		}

		if (this.purchaseDate.isEmpty()) {
			// There is no purchase date in the file,
			// it is treated as an old license file
			return true;
		}

		java.util.Date oldestAllowedPurchaseDateAsDate = null;
		java.util.Date purchaseDateAsDate = null;


		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy"); //NON-NLS

		try {
			oldestAllowedPurchaseDateAsDate = formatter.parse(CodegenConfig.getInstance().getReleaseDate());
			purchaseDateAsDate = formatter.parse(this.purchaseDate);
		} catch (ParseException e) {
			// One of the dates can not be parsed
			System.out.println("Exception while parsing the a license relevant date. Issue a bug report."); //NON-NLS
			return true;
		}
		if (purchaseDateAsDate.after(oldestAllowedPurchaseDateAsDate))
			return false;
		return true;
	}

	/**
	 * A license may contain an expiry date in its signed text.
	 * Checks if this date lies before now.
	 *
	 * @return true if LicenseFile expired
	 */
	private boolean isExpired() {
		int i = 0;
		if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
			System.out.println("Expiry date found is: " + expiryDate); //NON-NLS
		}

		if (this.expiryDate.isEmpty()) {
			// There is no expiry date in the file,
			// so the license does not expire
			return false;
		}

		java.util.Date currentDate = new java.util.Date();
		java.util.Date expiryDateAsDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy"); //NON-NLS
		try {
			expiryDateAsDate = formatter.parse(this.expiryDate);
			System.out.println("This license expires " + expiryDateAsDate); //NON-NLS
		} catch (ParseException e) {
			// Unparsable expiry date is treated as not expired
			return false;
		}
		if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
			System.out.println("Today=" + currentDate + " ; Expiry Date = " + expiryDateAsDate); //NON-NLS
		}
		if (currentDate.after(expiryDateAsDate))
			return true;
		return false;
	}


	/**
	 * The first call records the current time in milliseconds in the user preferences and returns
	 * false. Later calls return true once 2592000 seconds (30 days) have passed. A preference
	 * store failure also returns true.
	 */
	final boolean isPreferencesTrialOver() {
		Preferences p = Preferences.userRoot();
		Preferences n = p.node("sila"); //NON-NLS

		String[] keys;
		try {
			keys = n.keys();

			boolean exists = false;
			for (String key : keys) {
				if (key.equals("sila")) //NON-NLS
					exists = true; // Key exists, already installed

			}
			if (exists) {
				long install = Long.parseLong(n.get("sila", "")); //NON-NLS
				java.util.Calendar cal = java.util.Calendar.getInstance();
				java.util.Date date = new java.util.Date();
				cal.setTime(date);
				long seconds = (cal.getTimeInMillis() - install) / 1000;
				// 3600*24*30 seconds = 30 days Trial
				if (seconds >= 2592000) { // Trial over
					return true;
				} else {
					return false;
				}
			} else {
				java.util.Calendar cal = java.util.Calendar.getInstance();
				java.util.Date date = new java.util.Date();
				cal.setTime(date);
				n.put("sila", ((Long) cal.getTimeInMillis()).toString()); //NON-NLS
				return false;
			}
		} catch (BackingStoreException e) {
			return true;
		}
	}

	/**
	 * Same 30-day rule, kept in a properties file in the home directory. Any read or parse failure
	 * rewrites the file with the current time and returns false, which starts the 30 days again.
	 */
	public final boolean isFileTrialOver() {
		String privateStateFileName = System.getProperty("user.home") + File.separator + ".sila"; //NON-NLS
		File privateStateFile = new File(privateStateFileName);
		try (InputStream s = new FileInputStream(privateStateFile)) {
			Properties p = new Properties();
			p.load(s);
			long install = Long.parseLong(p.getProperty("sila", "")); //NON-NLS
			java.util.Calendar cal = java.util.Calendar.getInstance();
			java.util.Date date = new java.util.Date();
			cal.setTime(date);
			long seconds = (cal.getTimeInMillis() - install) / 1000;
			// 3600*24*30 seconds = 30 days Trial
			if (seconds >= 2592000) { // Trial over
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// first start, create the trial file.
			Properties p = new Properties();
			java.util.Calendar cal = java.util.Calendar.getInstance();
			java.util.Date date = new java.util.Date();
			cal.setTime(date);
			p.put("sila", ((Long) cal.getTimeInMillis()).toString()); //NON-NLS
			File privateStateFileSave = new File(privateStateFileName);
			try (OutputStream o = new FileOutputStream(privateStateFileSave)) {
				p.store(o, "Dont't change manually"); //NON-NLS
			} catch (Exception ex) {
				System.out.println("Error storing properties\n"); //NON-NLS
				ex.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Checks the signature and if OK, checks expire date and purchase date.
	 */
	public final void verifyLicenseFile() {
		PublicKey key = loadPublicKey();
		String cfn = System.getProperty("user.home") + File.separator + "License.txt"; //NON-NLS
		// check if prefix override is set
		if (CodegenConfig.getInstance().hasPrefixOverride()) {
			cfn = CodegenConfig.getInstance().getPrefixOverride();
			AppLogger.LOGGER.log(Level.INFO, "User defined license path =" + cfn);
		} else {
			File licenseFile = new File(cfn);
			if (!licenseFile.exists() || !licenseFile.isFile()) {
				URL url = getClass().getResource("/codegen/default.cfg"); //NON-NLS
				String decodedURL = null;
				try {
					decodedURL = URLDecoder.decode(url.getFile(), System.getProperty("file.encoding")); //NON-NLS
				} catch (UnsupportedEncodingException e) {
					showDemoMessage(cfn);
					return;
				}
				if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
					System.out.println("url=" + url); //NON-NLS
					System.out.println("decodedURL=" + decodedURL); //NON-NLS
				}
				int i = decodedURL.indexOf("codegen.jar!/codegen/default.cfg"); //NON-NLS
				if (i > 0) {

					cfn = decodedURL.substring(0, i) + "License.txt"; //NON-NLS
					// remove leading jar:file:/file: from the path
					if (cfn.startsWith("jar:file:")) {
						cfn = cfn.substring(9);
					} else {
						if (cfn.startsWith("file:"))
							cfn = cfn.substring(5);
					}
				} else {
					int i2 = decodedURL.indexOf("/codegen/default.cfg"); //NON-NLS
					cfn = decodedURL.substring(0, i2) + System.getProperty("file.separator") + "License.txt"; //NON-NLS
				}
			}
		}
		// Each field value starts two characters after its label, which skips the separator, and
		// runs up to the next '\n'. A label at offset 0 is not found, because the test is k > 0.
		try (FileInputStream fis = new FileInputStream(cfn)) {
			byte c[] = new byte[fis.available()];
			final int j = fis.read(c);
			final String s = new String(c);
			int k = s.indexOf("Expiry Date"); //NON-NLS
			if (k > 0) {
				// Values are appended to the field, so a second call on the same object
				// concatenates the dates.
				for (int n = k + +"Expiry Date".length() + 2; s.charAt(n) != '\n'; n++) { //NON-NLS
					expiryDate += s.charAt(n);
				}
			}
			k = s.indexOf("Enabled Features"); //NON-NLS
			String enabledFeatures = new String();
			final boolean hasEnabledFeatures = k > 0;
			if (hasEnabledFeatures) {
				for (int n = k + +"Enabled Features".length() + 2; s.charAt(n) != '\n'; n++) { //NON-NLS
					enabledFeatures += s.charAt(n);
				}
			}
			k = s.indexOf("Purchase Date"); //NON-NLS
			if (k > 0) {
				for (int n = k + +"Purchase Date".length() + 2; s.charAt(n) != '\n'; n++) { //NON-NLS
					purchaseDate += s.charAt(n);
				}
			}
			// The signed text is everything before the begin marker, followed by the appVersion
			// bytes. A license signed for another appVersion string does not verify.
			final int count = s.indexOf("-- Begin Signature --\n"); //NON-NLS
			final int count2 = s.indexOf("\n-- End Signature --"); //NON-NLS
			final String prot = s.substring(0, count);
			final String sig = s.substring(count);
			final byte[] signature = hexToBytes(sig.substring("-- Begin Signature --\n".length(), sig.indexOf("\n-- End Signature --"))); //NON-NLS
			final byte[] protByte = prot.getBytes();
			Signature verifier = Signature.getInstance("SHA1withDSA", "SUN"); //NON-NLS
			verifier.initVerify(key);
			verifier.update(protByte);
			verifier.update(this.appVersion.getBytes());

			// Headers are switched off only when the signature verifies and the license is neither
			// expired nor too old. Enabled features are added even when the license is expired.
			if (verifier.verify(signature)) {
				if (hasEnabledFeatures) {
					CodegenConfig.getInstance().addSpecialFeatures(enabledFeatures);
				}
				if (isExpired()) {
					System.out.println("Your License is expired."); //NON-NLS
				} else if (isPurchaseDateTooOld()) {
					System.out.println("Your License is too old for this VERSION."); //NON-NLS
				} else {
					CodegenConfig.getInstance().setGenerateHeaders(false);
				}

			} else {
				System.out.println("License invalid."); //NON-NLS
			}

		} catch (Exception e) {
			showDemoMessage(cfn);
		}
	}

	private void showDemoMessage(String cfn) {
		System.out.println("Can't find the License.txt file or invalid file. Codegen is running in demo mode"); //NON-NLS
		System.out.println("Expected license file location: " + cfn);
	}
}
