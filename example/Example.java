/*
 * Example of a caller of the library: installs, starts and checks out the sample licence in a
 * fresh licence folder, then asks an entitlement server for entitlements and acknowledges them.
 * Usage (see README.md): java -cp <classes and dependencies> example/Example.java <server URL>
 */

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;

import com.lanretro.slic.License;
import com.lanretro.slic.LicenseManager;
import com.lanretro.slic.SlicException;
import com.lanretro.slic.ipl.CompanyInfo;
import com.lanretro.slic.ipl.Entitlement;
import com.lanretro.slic.ipl.EntitlementClient;
import com.lanretro.slic.ipl.Request;
import com.lanretro.slic.ipl.RequestSourceType;
import com.lanretro.slic.ipl.Response;
import com.lanretro.slic.ipl.TechnicalContactInfo;

public class Example {

    public static void main(String[] args) throws Exception {
        // The temporary directory starts empty, so only the licenses installed below are present.
        Path folder = Files.createTempDirectory("slic-example");
        // The company id file's non-blank lines are the company ids. Its folder, not the file
        // itself, is what the manager works in.
        Path cid = Files.writeString(folder.resolve("company.cid"), "acme\n");
        LicenseManager manager = new LicenseManager(cid.toString());
        manager.installLicense(new File("example/sample.lic"));
        manager.startLicenses("Widget");
        System.out.println("Consolidated licences in " + folder + ":");
        System.out.println(manager.getConsolidatedLicenseFile());

        // expiry and seats (1), start date (2), version (8); LicenseManager adds the feature name (32)
        License license = manager.createLicense("Base", "2.0", null, null, 1 | 2 | 8);
        System.out.println("Checked out feature " + license.getFeatureName() + " for version " + license.getVersion());
        try {
            // The two-argument form runs every check. A refusal arrives as a SlicException, and
            // the program carries on to the entitlement part.
            manager.createLicense("Base", "2.0");
        } catch (SlicException e) {
            System.out.println("With all checks the checkout is refused: " + e.getStatusString());
        }

        // The server URL is the first program argument. It is set once on the class, before any
        // call that contacts the server.
        EntitlementClient.setURL(new URL(args[0]));
        // The serial numbers and the product code go in as sets, which Set.of builds without
        // allowing duplicates or nulls.
        Request request = new Request(Set.of("SN-1001", "SN-1002", "SN-2001", "SN-9999"), Set.of("WIDGET"),
                Locale.US, RequestSourceType.APPLICATION);
        // The request is validated before anything is sent.
        EntitlementClient.validateRequest(request);
        Response response = EntitlementClient.sendRequests(EntitlementClient.createRequestArray(request),
                new CompanyInfo("Acme"), new TechnicalContactInfo("Ann Smith", "ann@example.com"));
        for (Entitlement entitlement : response.getEntitlements()) {
            System.out.println("Entitlement " + entitlement.getSerialNumber() + " (" + entitlement.getType() + "): "
                    + entitlement.getValue());
        }
        // These are the serial numbers the server returned no entitlement for.
        System.out.println("Unmatched serial numbers: " + response.getUnmatchedSerialNumbers());
        // The entitlements just received are acknowledged back to the server.
        EntitlementClient.sendAck(response.getEntitlements());
    }
}
