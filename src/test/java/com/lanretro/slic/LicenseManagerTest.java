/*
 * Drives LicenseManager end to end on a temporary folder. Each test writes licence files with
 * small XML builders, makes a manager on a company.cid file in that folder and compares the
 * statuses of thrown SlicExceptions through status. The builders nest: licenses wraps products,
 * product wraps features in a format 2 product with a signature, and one gives a single Widget
 * product holding one bare named feature. TempDir gives each test a new folder, so files from one
 * test never reach another.
 */
package com.lanretro.slic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of LicenseManager, used as a caller does, on a licence folder. */
class LicenseManagerTest {

	static final int CORRUPT = SlicException.SLICSTATUS_CORRUPTLICENSE;
	static final LicenseValidationOption NONE = LicenseValidationOption.VALIDATE_NONE;

	@TempDir
	Path dir;

	/**
	 * ISO date of today plus offset days, the form the start and expiry elements take; day(-1) is
	 * yesterday and day(1) tomorrow.
	 */
	static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	static String feature(String name, String inner) {
		return "<feature><featurename>" + name + "</featurename>" + inner + "</feature>";
	}

	/** A product of format 2 with a signature. */
	static String product(String name, String inner) {
		return "<product version=\"1.0\"><productname>" + name
				+ "</productname><format>2</format>\n" + inner
				+ "\n<signature>c2ln</signature></product>";
	}

	static String licenses(String... products) {
		return "<?xml version=\"1.0\"?>\n<licenses format=\"2\">\n"
				+ String.join("\n", products) + "\n</licenses>\n";
	}

	/** A manager on company.cid in the folder, whose lines are the ids. */
	LicenseManager manager(String... ids) throws Exception {
		// Each id becomes one line of company.cid, and with no ids the file is empty; the manager
		// is made on that file, so it works on the temporary folder.
		Path cid = dir.resolve("company.cid");
		Files.write(cid, List.of(ids));
		return new LicenseManager(cid.toString());
	}

	Path write(String name, String text) throws Exception {
		Path path = dir.resolve(name);
		// Parent folders are made first so that names such as src/ok.lic work.
		Files.createDirectories(path.getParent());
		return Files.writeString(path, text);
	}

	/** The text of every licence file of the folder. */
	String folderText() throws Exception {
		StringBuilder text = new StringBuilder();
		// Only .lic files directly in the folder are read; files under src or other subfolders are
		// left out, so source copies of installed licences don't count.
		for (File file : dir.toFile().listFiles((d, n) -> n.endsWith(".lic"))) {
			text.append(Files.readString(file.toPath()));
		}
		return text.toString();
	}

	static int status(Executable call) {
		// Fails the test unless the call throws SlicException, and returns that exception's
		// status.
		return assertThrows(SlicException.class, call).getStatus();
	}

	static String one(String feature) {
		return licenses(product("Widget", feature(feature, "")));
	}

	@Test
	void constructOnCidFile() throws Exception {
		Path sub = dir.resolve("new/lic");
		// The folder does not exist yet, and slic.log is later found in it, so the constructor has
		// to create it.
		LicenseManager fresh = new LicenseManager(sub.resolve("company.cid").toString(), Level.INFO);
		assertEquals(SlicException.SLICSTATUS_NOLICENSESFOUND,
				status(() -> fresh.createLicense("Base", "1.0", null, null, 0)));
		assertTrue(Files.size(sub.resolve("slic.log")) > 0);
		write("w.lic", one("Base"));
		// A manager made after the file is written finds the feature.
		assertEquals("Base", manager().createLicense("Base", "1.0", null, null, 0).getFeatureName());
		// plain is a file, so the folder plain/x cannot be made and the constructor throws
		// CANTMAKEDIR.
		write("plain", "");
		assertEquals(SlicException.SLICSTATUS_CANTMAKEDIR,
				status(() -> new LicenseManager(dir.resolve("plain/x/company.cid").toString())));
	}

	@Test
	void isLicenseValid() throws Exception {
		LicenseManager m = manager();
		// Starts yesterday with five seats, so it passes with no validation option, both as text
		// and as a file.
		String ok = licenses(product("Widget", feature("Base", "<start>" + day(-1) + "</start><seats>5</seats>")));
		assertEquals(LicenseValidationResult.OK, m.isLicenseValid(ok, NONE));
		assertEquals(LicenseValidationResult.OK, m.isLicenseValid(write("src/ok.lic", ok).toFile(), NONE));
		// Each bad text is returned as the CORRUPT result, not thrown: no product, not XML, a
		// product without features, a feature without a name, a start that is not a date, and zero
		// seats.
		for (String bad : new String[] { licenses(), "no xml", licenses(product("Widget", "")),
				licenses(product("Widget", "<feature><seats>5</seats></feature>")),
				licenses(product("Widget", feature("Base", "<start>soon</start>"))),
				licenses(product("Widget", feature("Base", "<seats>0</seats>"))) }) {
			assertEquals(LicenseValidationResult.CORRUPT, m.isLicenseValid(bad, NONE), bad);
		}
		// An empty hostid is thrown as BADPARAM instead of being returned as a result.
		assertEquals(SlicException.SLICSTATUS_BADPARAM, status(() -> m.isLicenseValid(
				licenses(product("Widget", "<hostid/>" + feature("Base", ""))), NONE)));
		assertThrows(FileNotFoundException.class, () -> m.isLicenseValid(dir.resolve("no.lic").toFile(), NONE));
	}

	@Test
	void installLicenseFileAndString() throws Exception {
		String kept = one("Old");
		write("w.lic", kept);
		LicenseManager m = manager();
		File file = write("src/w.lic", one("Base")).toFile();
		// The source is also named w.lic, but the installed copy has to land beside the kept file
		// under another name: the kept text stays unchanged and two .lic files exist.
		m.installLicense(file);
		assertEquals(kept, Files.readString(dir.resolve("w.lic")));
		assertEquals(2, dir.toFile().list((d, n) -> n.endsWith(".lic")).length);
		assertNotNull(m.createLicense("Base", "1.0", null, null, 0));
		// Installing the same file again is refused with status 24, and so is a repeated string
		// below.
		assertEquals(24, status(() -> m.installLicense(file)));
		m.installLicense(one("Str"));
		assertNotNull(m.createLicense("Str", "1.0", null, null, 0));
		assertEquals(24, status(() -> m.installLicense(one("Str"))));
		assertEquals(SlicException.SLICSTATUS_BADPARAM, status(() -> m.installLicense((File) null)));
		assertEquals(SlicException.SLICSTATUS_BADPARAM, status(() -> m.installLicense((String) null)));
		assertEquals(SlicException.SLICSTATUS_FILEREADERR,
				status(() -> m.installLicense(dir.resolve("src/none.lic").toFile())));
		assertEquals(SlicException.SLICSTATUS_INVALIDEXTENSION,
				status(() -> m.installLicense(write("src/w.txt", one("Txt")).toFile())));
		String nameless = licenses(product("Widget", "<feature/>"));
		assertEquals(CORRUPT, status(() -> m.installLicense(write("src/bad.lic", nameless).toFile())));
		assertEquals(CORRUPT, status(() -> m.installLicense(nameless)));
		// Failed installs add nothing: the three files are the kept one, the Base copy and the Str
		// string.
		assertEquals(3, dir.toFile().list((d, n) -> n.endsWith(".lic")).length);
	}

	/** Entries are read back with the default options or a company id only. */
	@Test
	void installLicenseWithProductAndOptions() throws Exception {
		// acme, the only line of company.cid, serves as the company id.
		LicenseManager m = manager("acme");
		m.installLicense(one("A"), "Widget", "acme");
		m.installLicense(write("src/b.lic", one("B")).toFile(), "Widget", XmlLoader.defaultOptions);
		m.installLicense(one("C"), "Widget", "other");
		// Licences installed with a product and options are stored as entry elements whose data
		// attribute holds the encoded text, so no plain featurename appears in the folder.
		assertTrue(folderText().contains("<entry product=\"Widget\" data=\""));
		assertFalse(folderText().contains("featurename"));
		// C, encoded with options other than the company id, is usable in the session that
		// installed it; after reload only A and B can be read back, and C is not found.
		assertNotNull(m.createLicense("C", "1.0", null, null, 0));
		m.reload();
		assertNotNull(m.createLicense("A", "1.0", null, null, 0));
		assertNotNull(m.createLicense("B", "1.0", null, null, 0));
		assertEquals(SlicException.SLICSTATUS_FEATURENOTFOUND,
				status(() -> m.createLicense("C", "1.0", null, null, 0)));
		// A counts as installed even though it was stored encoded, so its plain text is refused
		// with 24.
		assertEquals(24, status(() -> m.installLicense(one("A"))));
	}

	@Test
	void startLicensesBothForms() throws Exception {
		write("w.lic", one("Base"));
		String gadget = licenses(product("Gadget", feature("G", "")));
		write("g.lic", gadget);
		LicenseManager m = manager();
		// The folder form turns the Widget licence into a started entry: w.lic is removed, the
		// Gadget file stays byte for byte, and a new manager still finds Base.
		assertTrue(m.startLicenses("Widget"));
		assertFalse(Files.exists(dir.resolve("w.lic")));
		assertEquals(gadget, Files.readString(dir.resolve("g.lic")));
		assertTrue(folderText().contains("<started product=\"null\" data=\""));
		assertNotNull(manager().createLicense("Base", "1.0", null, null, 0));
		// The string form returns the started text instead of writing it; a manager on its own
		// folder installs that text and can then use X.
		String text = m.startLicenses("Widget", one("X"));
		assertFalse(text.contains("<featurename>"));
		LicenseManager other = new LicenseManager(dir.resolve("other/company.cid").toString());
		other.installLicense(text);
		assertNotNull(other.createLicense("X", "1.0", null, null, 0));
		// Returns null for a licence with a nameless feature and for a product other than the one
		// named.
		assertNull(m.startLicenses("Widget", licenses(product("Widget", "<feature/>"))));
		assertNull(m.startLicenses("Widget", gadget));
	}

	/** LicenseSet refuses a licence of an old format or without signature. */
	@Test
	void startLicensesRefusesOldFormatAndUnsigned() throws Exception {
		// Both refused texts keep their files unchanged: the folder form returns false and the
		// string form returns null.
		String old = one("Old").replace("<format>2", "<format>1");
		String unsigned = one("Bare").replace("<signature>c2ln</signature>", "");
		write("old.lic", old);
		write("bare.lic", unsigned);
		LicenseManager m = manager();
		assertFalse(m.startLicenses("Widget"));
		assertEquals(old + unsigned, Files.readString(dir.resolve("old.lic")) + Files.readString(dir.resolve("bare.lic")));
		assertNull(m.startLicenses("Widget", old));
		assertNull(m.startLicenses("Widget", unsigned));
	}

	@Test
	void consolidatedLicenseFileBothForms() throws Exception {
		LicenseManager m = manager("acme");
		// With no licence files, both forms return an empty string.
		assertEquals("", m.getConsolidatedLicenseFile());
		assertEquals("", m.getConsolidatedLicenseFile(true, false));
		write("a.lic", one("Base"));
		write("b.lic", one("Base"));
		// The folder now holds Base twice in plain files and a Gadget licence stored encoded with
		// the company id.
		m.installLicense(licenses(product("Gadget", feature("G", ""))), "Gadget", "acme");
		String[] texts = { m.getConsolidatedLicenseFile(), m.getConsolidatedLicenseFile(true, false) };
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			assertTrue(text.startsWith("<licenses format=\"2\">") && text.endsWith("</licenses>"), text);
			// Splitting with limit -1 yields one more part than there are matches, so 2 parts
			// means Base appears exactly once: the duplicates are merged.
			assertEquals(2, text.split("<featurename>Base<", -1).length, text);
			assertTrue(text.contains("Gadget"), text);
			// Each text is installed into a new manager in folder 0 or 1, which shows the result
			// is a licence that can be installed and used.
			LicenseManager reader = new LicenseManager(dir.resolve(i + "/company.cid").toString());
			reader.installLicense(text);
			assertNotNull(reader.createLicense("Base", "1.0", null, null, 0));
		}
	}

	/** Each flag's pass and refusal; host ids read from this machine's interfaces. */
	@Test
	void createLicenseChecksTheFlags() throws Exception {
		// Picks a non-loopback IPv4 address of an interface that has a hardware address; the last
		// such pair found wins, and without one the assumption below skips the test.
		String ip = null;
		String mac = null;
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nic.getInetAddresses())) {
				if (!address.isLoopbackAddress() && address instanceof Inet4Address
						&& null != nic.getHardwareAddress()) {
					ip = address.getHostAddress();
					mac = HostId.toHex(nic.getHardwareAddress());
				}
			}
		}
		Assumptions.assumeTrue(null != ip, "no IPv4 interface with a MAC address");
		String[] part = ip.split("\\.");
		// near flips the lowest bit of the third octet (4 becomes 5, 5 becomes 4), so it shares
		// the first 16 bits with the host address but not the first 24: Net with /16 matches and
		// Far with /24 does not.
		String near = part[0] + "." + part[1] + "." + (Integer.parseInt(part[2]) ^ 1) + "." + part[3];
		// Base starts and expires today, allows versions up to 3.0 and has edition pro; Old
		// expired yesterday; Later starts tomorrow; Gadget sets a host id and a tier at product
		// level, so they apply to its feature Bound.
		write("w.lic", licenses(product("Widget",
				feature("Base", "<start>" + day(0) + "</start><expiry>" + day(0)
						+ "</expiry><seats>5</seats><metercount>100</metercount><maxversion>3.0</maxversion><edition>pro</edition>")
				+ feature("Old", "<expiry>" + day(-1) + "</expiry>")
				+ feature("Later", "<start>" + day(1) + "</start>")
				+ feature("Mac", "<hostid>{1:" + mac + "}</hostid>")
				+ feature("Ip", "<hostid>{2:" + ip + "}</hostid>")
				+ feature("Net", "<hostid>{2:" + near + "/16}</hostid>")
				+ feature("Mask", "<hostid>{2:" + ip + "/255.255.255.0}</hostid>")
				+ feature("Far", "<hostid>{2:" + near + "/24}</hostid>")),
				product("Gadget", "<hostid>{2:" + near + "/255.255.255.0}</hostid><tier>gold</tier>" + feature("Bound", ""))));
		LicenseManager m = manager();
		// Flag 15 sets bits 1, 2, 4 and 8, and all five features pass: version 2.5 is under the
		// 3.0 maximum, and today counts both as started and as not expired.
		for (String name : new String[] { "Base", "Mac", "Ip", "Net", "Mask" }) {
			assertEquals(name, m.createLicense(name, "2.5", null, null, 15).getFeatureName());
		}
		// The asserts tie each bit to one check: 14 lacks bit 1 and lets the expired Old through,
		// bit 1 alone refuses it, bit 2 refuses a future start, bit 4 a host id outside the range,
		// and bit 8 version 3.5 above 3.0.
		assertNotNull(m.createLicense("Old", "1.0", null, null, 14));
		assertEquals(SlicException.SLICSTATUS_EXPIREDLICENSE, status(() -> m.createLicense("Old", "1.0", null, null, 1)));
		assertEquals(SlicException.SLICSTATUS_FUTURESTARTDATE, status(() -> m.createLicense("Later", "1.0", null, null, 2)));
		assertEquals(SlicException.SLICSTATUS_BADHOSTID, status(() -> m.createLicense("Far", "1.0", null, null, 4)));
		assertEquals(SlicException.SLICSTATUS_BADHOSTID, status(() -> m.createLicense("Bound", "1.0", null, null, 4)));
		assertEquals(SlicException.SLICSTATUS_VERSIONMISMATCH, status(() -> m.createLicense("Base", "3.5", null, null, 8)));
		// Extra values compare without case: the file has pro, the call asks for PRO and passes,
		// and the returned value is the one asked for.
		assertEquals("PRO", m.createLicense("Base", "1.0", "edition", "PRO", 0).getExtraFeatureValue());
		// An extra element at product level, such as tier, is matched for that product's features
		// too.
		assertNotNull(m.createLicense("Bound", "1.0", "tier", "gold", 0));
		// A wrong extra value reads as a missing feature, the same status as an unknown name.
		assertEquals(SlicException.SLICSTATUS_FEATURENOTFOUND, status(() -> m.createLicense("Base", "1.0", "edition", "basic", 0)));
		assertEquals(SlicException.SLICSTATUS_FEATURENOTFOUND, status(() -> m.createLicense("None", "1.0", null, null, 0)));
		// flag 16 asks the signature check, which the stand-in refuses: the licence check in force
		assertEquals(CORRUPT, status(() -> m.createLicense("Base", "1.0", null, null, 16)));
		// The forms without flags are refused as flag 16 is, so their default flags include that
		// check; createLicenseEx with flag 1 still reports an expired licence as expired.
		assertEquals(CORRUPT, status(() -> m.createLicense("Base", "1.0")));
		assertEquals(CORRUPT, status(() -> m.createLicenseEx("Base", "1.0")));
		assertEquals(SlicException.SLICSTATUS_EXPIREDLICENSE, status(() -> m.createLicenseEx("Old", "1.0", null, null, 1)));
		// the meter count sums the features that pass all flags, so none with the stand-in
		assertEquals(0, m.createLicenseEx("Base", "1.0", null, null, 15).getMeterCount());
	}
}
