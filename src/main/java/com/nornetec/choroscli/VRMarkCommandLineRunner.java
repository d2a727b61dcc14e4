/*
 * Runner for the VR launcher that narrows the base runner. It carries out only benchmark runs and
 * path changes, isProOrDev always returns true, and definition files are replaced by one of two
 * built-in XML definitions.
 */
package com.nornetec.choroscli;

import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.choros.service.LicenseKeyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

@Component
public class VRMarkCommandLineRunner extends AbstractCommandLineRunner {

    /**
     * Each constant is a fixed benchmark definition that selects a single workload.
     */
    private final String ORANGE_ROOM_DEFINITION =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><benchmark><application_info><selected_workloads><selected_workload name=\"VrExperienceOrangeRoomHmd\"/></selected_workloads></application_info></benchmark>";
    private final String BLUE_ROOM_DEFINITION =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><benchmark><application_info><selected_workloads><selected_workload name=\"VrExperienceBlueRoomHmd\"/></selected_workloads></application_info></benchmark>";

    @Autowired
    public VRMarkCommandLineRunner(
            ApplicationContext applicationContext,
            ParsedArguments args,
            ApplicationEventPublisher publisher,
            LicenseKeyService licenseKeyService) {
        super(applicationContext, args, publisher, licenseKeyService);
    }

    @Override
    protected void runOp(CommandLineOperation op) {
        // Any other operation is skipped silently, so e.g. EXPORT or REGISTER does nothing here.
        if (op != CommandLineOperation.RUN_BENCHMARK && op != CommandLineOperation.CHOPS_PATH_CHANGE)
            return;

        super.runOp(op);
    }

    @Override
    protected boolean isProOrDev() {
        return true;
    }

    @Override
    protected Document readDefinitionFile(String definitionFilePath) {
        // The file is never read, only its path is checked, case-insensitively. A path containing
        // Orange picks the orange definition, and any other path, such as run.xml, gets the blue
        // one. A null path throws NullPointerException.
        if (definitionFilePath.toLowerCase().contains("orange")) {
            return XmlUtil.stringToDocument(ORANGE_ROOM_DEFINITION);
        }

        return XmlUtil.stringToDocument(BLUE_ROOM_DEFINITION);
    }
}
