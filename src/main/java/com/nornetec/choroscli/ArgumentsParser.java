/*
 * Turns command-line arguments into a ParsedArguments object and renders the help text, using
 * Apache Commons CLI. The constructor builds every Option once and stores three views of them:
 * optionList fixes the order, options is everything parsable, and visibleOptions is what help
 * shows. parseOptions reads commandLineArguments, which only the RawArguments constructor sets, so
 * the no-argument instance suits getHelp only. parseOptions calls getCommandLine, which may
 * recurse to expand encoded parameters. It then validates the feature level, resolves --runall to
 * a definition file, and either requests help or records every requested operation and setting.
 */
package com.nornetec.choroscli;

import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.ArgumentUtil;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.Comparator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ArgumentsParser {

    /**
     * Used twice: joined into the --feature_level description and checked in parseOptions, where
     * any other value turns the run into a help request.
     */
    private static final ImmutableList<String> ALLOWED_DX_FEATURE_LEVELS = ImmutableList.of("9_1", "9_2", "9_3", "10_0", "10_1", "11_0");

    /**
     * Set only by the autowired constructor; parseOptions reads its arguments.
     */
    private RawArguments commandLineArguments;

    /**
     * Computed once at class load: the default result directory plus the product name and ".log".
     * Only the --log description uses it.
     */
    private static final Path PROGRESS_LOG_PATH = ApplicationData.getDefaultResultSavePath().toPath()
            .resolve(ApplicationData.getProduct().getName() + ".log");

    /**
     * Its order is also the order of getHelp's output, through the comparator there.
     */
    private final ImmutableList<Option> optionList;
    private final Options options;
    private final Options visibleOptions;

    /**
     * this() builds all options first, and only then are the raw arguments stored.
     */
    @Autowired
    public ArgumentsParser(RawArguments commandLineArguments) {
        this();
        this.commandLineArguments = commandLineArguments;
    }

    /**
     * Parser handles pure parsing.
     */
    public ArgumentsParser() {

        //Benchmark parameters
        OptionBuilder.withArgName("pcmark | 3dmark | vrmark");
        // OptionBuilder keeps its settings in static state that each create() consumes and resets,
        // so every block must end in create() before the next begins. The argument is optional;
        // parseOptions falls back to the lowercased product name when -a has no value.
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withDescription("Run all workloads (but no demos) of given type, default " + ApplicationData.getProduct().getName().toLowerCase());
        OptionBuilder.withLongOpt("runall");
        Option runAll = OptionBuilder.create("a");

        OptionBuilder.withArgName("integer");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Specify how many GPUs are used");
        OptionBuilder.withLongOpt("gpuCount");
        // create() with no short name gives a long-only option, so --gpuCount is the only
        // spelling.
        Option gpuCount = OptionBuilder.create();

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Name of benchmark definition XML file");
        OptionBuilder.withLongOpt("definition");
        Option definition = OptionBuilder.create("d");

        OptionBuilder.withArgName("count");
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withDescription("The number of times to loop benchmark (default 1)\nCount 0 or omitting count means infinite loops.");
        OptionBuilder.withLongOpt("loop");
        // Optional argument: parseOptions uses "0" (infinite per the description) when -l is given
        // bare, and "1" when it is absent.
        Option loop = OptionBuilder.create("l");

        OptionBuilder.withArgName("on | off");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Play audio (default on)");
        OptionBuilder.withLongOpt("audio");
        // Values for audio, systeminfo, systeminfomonitor and online are read through bool(),
        // which accepts on/yes/1/true and off/no/0/false.
        Option audio = OptionBuilder.create();

        OptionBuilder.withArgName("on | off");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Collect SystemInfo (default off)");
        OptionBuilder.withLongOpt("systeminfo");
        Option systemInfo = OptionBuilder.create();

        OptionBuilder.withArgName("on | off");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Enable SystemInfo Monitoring (default off)");
        OptionBuilder.withLongOpt("systeminfomonitor");
        Option monitoring = OptionBuilder.create();

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Save results in the file");
        OptionBuilder.withLongOpt("out");
        Option outFile = OptionBuilder.create("o");

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Load results from the file (only for submitting or exporting)");
        OptionBuilder.withLongOpt("in");
        Option inFile = OptionBuilder.create("i");


        OptionBuilder.withArgName("on | off");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Send results to UL Benchmarks online service (default off)");
        OptionBuilder.withLongOpt("online");
        Option online = OptionBuilder.create();

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Export results to the XML file");
        OptionBuilder.withLongOpt("export");
        Option export = OptionBuilder.create();

        OptionBuilder.withArgName("scaling mode");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Scaling mode to use, either centered or stretched");
        OptionBuilder.withLongOpt("scalingmode");
        Option scalingMode = OptionBuilder.create();

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Redirect benchmark progress log to given file. If option is not used, log will be stored to default location: " +
                PROGRESS_LOG_PATH);
        OptionBuilder.withLongOpt("log");
        Option log = OptionBuilder.create();

        OptionBuilder.withDescription("Enable workload debug logging. Logfiles for each workload run are saved to: "
                + ApplicationData.getDefaultBaseLogPath().toPath());
        OptionBuilder.withLongOpt("debug-log");
        // No argument: a plain flag, read with hasOption.
        Option debugLog = OptionBuilder.create();

        //
        // System administrative parameters
        //

        OptionBuilder.withArgName("license key");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Register product with the given product key");
        OptionBuilder.withLongOpt("register");
        Option register = OptionBuilder.create();

        OptionBuilder.withArgName("feature level");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Specify DirectX feature level. Allowed values are " + Joiner.on(", ")
                .join(ALLOWED_DX_FEATURE_LEVELS) + ". Note: requires hardware support.");
        OptionBuilder.withLongOpt("feature_level");
        // Reachable as -dx or --feature_level; the value is checked against
        // ALLOWED_DX_FEATURE_LEVELS.
        Option dxFeatureLevel = OptionBuilder.create("dx");

        OptionBuilder.withArgName("license key");
        OptionBuilder.withDescription("Unregister product");
        OptionBuilder.withLongOpt("unregister");
        // No hasArg call, so this is a flag that takes no value.
        Option unregister = OptionBuilder.create();


        OptionBuilder.withArgName("DLC file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Install a DLC file");
        OptionBuilder.withLongOpt("install");
        Option install = OptionBuilder.create();

        OptionBuilder.withDescription("Uninstall the installed DLCs and other runtime files");
        OptionBuilder.withLongOpt("uninstall");
        Option uninstall = OptionBuilder.create();

        OptionBuilder.withDescription("Changes the destination path for downloaded DLCs and other runtime files");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("path");
        Option path = OptionBuilder.create();

        OptionBuilder.withDescription("Changes the language of the application");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("language");
        Option language = OptionBuilder.create();

        OptionBuilder.withDescription("Passes parameters in encoded form (base64 over utf16 data))");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("encodedParameters");
        // getCommandLine expands this into a fresh argument array; it is in the hidden group, so
        // help never lists it.
        Option encodedParameters = OptionBuilder.create();


        OptionBuilder.withDescription("Runs 64-bit versions of the workloads");
        OptionBuilder.withLongOpt("64bit");
        // Flag only; parseOptions copies it in both the help and non-help paths.
        Option arch64 = OptionBuilder.create();

        OptionBuilder.withDescription("Verbose logging");
        OptionBuilder.withLongOpt("trace");
        Option trace = OptionBuilder.create();

        OptionBuilder.withArgName("integer");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Screen width");
        OptionBuilder.withLongOpt("screenWidth");
        // screenWidth and screenHeight are not in optionList; they are added to options directly
        // later, so they parse but never reach visibleOptions.
        Option screenWidth = OptionBuilder.create();

        OptionBuilder.withArgName("integer");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Screen height");
        OptionBuilder.withLongOpt("screenHeight");
        Option screenHeight = OptionBuilder.create();

        OptionBuilder.withDescription("Lists the graphics adapters");
        OptionBuilder.withLongOpt("listadapters");
        Option listAdapters = OptionBuilder.create();

        // Storage drive selection
        OptionBuilder.withArgName("drive letter");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Specify the drive to use for the storage test");
        OptionBuilder.withLongOpt("drive");
        Option driveLetter = OptionBuilder.create();

        OptionBuilder.withArgName("definition file");
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withDescription("List storage devices. The optional argument is a test definition file " +
                "used to check the compatibility of the drives.");
        OptionBuilder.withLongOpt("list-drives");
        // The optional value becomes the extra arguments in parseOptions, together with the
        // LIST_STORAGE_DEVICES operation.
        Option driveList = OptionBuilder.create();

        // /System administrative parameters

        OptionBuilder.withDescription("Prints this message");
        OptionBuilder.withLongOpt("help");
        // Also short -h; when present, parseOptions records only help, trace and 64bit.
        Option help = OptionBuilder.create("h");

        OptionBuilder.withDescription("Migrate Dlcs to new structure");
        OptionBuilder.withLongOpt("migrate");
        // In the hidden group, so it is parsable but left out of help.
        Option migrateDlcs = OptionBuilder.create();

        // An OptionGroup lets at most one member appear: one of runall/definition/in, one of
        // register/unregister, one of migrate/encodedParameters. A clash throws a ParseException
        // from parse that getCommandLine does not catch.
        OptionGroup runGroup = new OptionGroup();
        OptionGroup registerGroup = new OptionGroup();
        OptionGroup hiddenGroup = new OptionGroup();

        runGroup.addOption(runAll);
        runGroup.addOption(definition);
        runGroup.addOption(inFile);

        hiddenGroup.addOption(migrateDlcs);
        hiddenGroup.addOption(encodedParameters);

        registerGroup.addOption(register);
        registerGroup.addOption(unregister);

        // Holds every option except screenWidth and screenHeight. This order drives getHelp's
        // sorting.
        optionList = ImmutableList.of(runAll, definition, dxFeatureLevel, loop, audio, systemInfo, monitoring, inFile,
                outFile, gpuCount, online, export, scalingMode, log, debugLog, register,
                unregister, install, uninstall, path, language, encodedParameters, trace, arch64, help, migrateDlcs, listAdapters, driveLetter, driveList);

        options = new Options();
        visibleOptions = new Options();

        // Add optional options to Options collection
        optionList.stream().filter(t -> !runGroup.getOptions().contains(t))
                .filter(t -> !registerGroup.getOptions().contains(t))
                .forEach(t -> options.addOption(t));

        // Add OptionGroups to Options collection
        options.addOptionGroup(runGroup);
        // Hidden-group options were already added individually above, because that filter skips
        // only the run and register groups; adding the groups registers the exclusive membership.
        options.addOptionGroup(registerGroup);
        options.addOptionGroup(hiddenGroup);

        // Screen size options are parsable together but kept out of the help text
        options.addOption(screenHeight);
        options.addOption(screenWidth);

        // Add visible options to Options collection
        optionList.stream().filter(t -> !hiddenGroup.getOptions().contains(t)).forEach(t -> visibleOptions.addOption(t));
    }

    /**
     * Requires the RawArguments constructor. A ParseException escapes for an option-group clash, a
     * bad boolean or integer, or an unknown --runall type; an unknown option does not throw and
     * instead yields a help request.
     */
    public void parseOptions(ParsedArguments parsedArguments) throws ParseException {
        // first is the parsed CommandLine, or null if parsing hit an unknown option; second is
        // that option's name.
        Pair<CommandLine, String> commandLineOrUnrecognizedOption = getCommandLine(commandLineArguments.getArguments());
        CommandLine line = commandLineOrUnrecognizedOption.first;
        // Only an unrecognized option leaves line null; then no operation other than PRINT_HELP is
        // recorded.
        if (line == null) {
            parsedArguments.addOperation(CommandLineOperation.PRINT_HELP);
            parsedArguments.setUnrecognizedOption(commandLineOrUnrecognizedOption.second);
            return;
        }

        // Parse file options
        String inputFile = line.getOptionValue("in", null);
        String outputFile = line.getOptionValue("out", null);
        String dxFeatureLevel = line.getOptionValue("feature_level", null);

        // A bare --runall takes the lowercased product name, which resolves in
        // getDefinitionForRunAll only if it matches pcmark, 3dmark or vrmark.
        String runAllFile = line.getOptionValue("runall",
                (line.hasOption("runall") ? ApplicationData.getProduct().getName().toLowerCase() : null));
        String definitionFile = line.getOptionValue("definition", null);

        boolean registeringAction = line.hasOption("register") || line.hasOption("unregister");

        parsedArguments.setTrace(line.hasOption("trace"));

        // Checked before any operation is added. For example, "12_0" is not in the list, so the
        // result is PRINT_HELP with "--feature_level" reported as unrecognized.
        if (dxFeatureLevel != null) {
            if (!ALLOWED_DX_FEATURE_LEVELS.contains(dxFeatureLevel)) {
                parsedArguments.addOperation(CommandLineOperation.PRINT_HELP);
                parsedArguments.setUnrecognizedOption("--feature_level");
                return;
            }
            parsedArguments.setDirectxFeatureLevel(dxFeatureLevel);
        }

        // runall and definition share a group, so definitionFile is always null here when runall
        // was given; the derived path then feeds RUN_BENCHMARK below.
        if (runAllFile != null && definitionFile == null) {
            definitionFile = getDefinitionForRunAll(runAllFile);
        }

        // Help takes precedence: apart from trace and 64bit, none of the settings below are filled
        // in.
        if (line.hasOption("help")) {
            if (line.hasOption("64bit")) {
                // Inside this check the argument is always true.
                parsedArguments.setRunning64Bit(line.hasOption("64bit"));
            }
            parsedArguments.addOperation(CommandLineOperation.PRINT_HELP);
        } else {
            if (line.hasOption("unregister")) {
                parsedArguments.addOperation(CommandLineOperation.UNREGISTER);
            }
            if (line.hasOption("export")) {
                parsedArguments.addOperation(CommandLineOperation.EXPORT);
            }

            if (line.hasOption("64bit")) {
                parsedArguments.setRunning64Bit(line.hasOption("64bit"));
            }

            if (line.hasOption("listadapters")) {
                parsedArguments.addOperation(CommandLineOperation.LIST_ADAPTERS);
            }
            if (line.hasOption("register")) {
                parsedArguments.addOperation(CommandLineOperation.REGISTER);
                parsedArguments.setRegistrationLicenseKey(line.getOptionValue("register"));
            }
            if (line.hasOption("uninstall")) {
                parsedArguments.addOperation(CommandLineOperation.UNINSTALL);
            }
            if (line.hasOption("path")) {
                parsedArguments.addOperation(CommandLineOperation.CHOPS_PATH_CHANGE);
                parsedArguments.setChopsPath(line.getOptionValue("path", null));
            }
            if (line.hasOption("install")) {
                parsedArguments.addOperation(CommandLineOperation.INSTALL_SIDELOADABLES);
                parsedArguments.setInstallDlc(line.getOptionValue("install"));
            }
            if (line.hasOption("language")) {
                parsedArguments.addOperation(CommandLineOperation.CHANGE_LANGUAGE);
                parsedArguments.setLanguage(line.getOptionValue("language"));
            }
            // An empty --in value counts as absent, so ONLY_PUBLISH is not added.
            if (!StringUtils.isEmptyOrNull(inputFile)) {
                parsedArguments.addOperation(CommandLineOperation.ONLY_PUBLISH);
                parsedArguments.setInputPath(inputFile);
            }
            // Reached through --definition or a resolved --runall. With --definition alone,
            // runAllProfile is set to null.
            if (!StringUtils.isEmptyOrNull(definitionFile)) {
                parsedArguments.addOperation(CommandLineOperation.RUN_BENCHMARK);
                parsedArguments.setRunAllProfile(runAllFile);
                parsedArguments.setDefinitionFilePath(definitionFile);
            }
            if (line.hasOption("migrate")) {
                parsedArguments.addOperation(CommandLineOperation.MIGRATE_DLCS);
            }

            // From here on, every setting is written even when no operation was added, using the
            // defaults shown.
            parsedArguments.setOutputPath(outputFile);
            parsedArguments.setAudioEnabled(bool(line, "audio", "on"));
            parsedArguments.setSystemInfoEnabled(bool(line, "systeminfo", "off"));
            parsedArguments.setSystemInfoMonitoringEnabled(bool(line, "systeminfomonitor", "off"));
            parsedArguments.setOnlineEnabled(bool(line, "online", "off"));
            parsedArguments.setExportPath(line.getOptionValue("export", null));
            parsedArguments.setScalingMode(line.getOptionValue("scalingmode", null));
            parsedArguments.setLogPath(line.getOptionValue("log", null));
            parsedArguments.setDebugLogEnabled(line.hasOption("debug-log"));
            // Written again unconditionally, so the key becomes null when --register is absent.
            parsedArguments.setRegistrationLicenseKey(line.getOptionValue("register", null));
            // Examples: absent gives 1, "-l" gives 0, "-l 3" gives 3, and "-l x" throws a
            // ParseException.
            parsedArguments.setLoopCount(integer(line, "loop", (line.hasOption("loop") ? "0" : "1")));
            parsedArguments.setGpuCount(integer(line, "gpuCount", "1"));
            // Screen size defaults to 0 when not given.
            parsedArguments.setScreenHeight(integer(line, "screenHeight", "0"));
            parsedArguments.setScreenWidth(integer(line, "screenWidth", "0"));
            parsedArguments.setDriveLetter(line.getOptionValue("drive"));
            if (line.hasOption("list-drives")) {
                // getOptionValues is null for a bare --list-drives, so extra arguments are set
                // only when a definition file was supplied.
                String[] values = line.getOptionValues("list-drives");
                if (values != null) {
                    parsedArguments.setExtraArguments(values);
                }
                parsedArguments.addOperation(CommandLineOperation.LIST_STORAGE_DEVICES);
            }
        }
    }


    /**
     * Only UnrecognizedOptionException is caught, so other parse failures propagate. When
     * encodedParameters is present, ArgumentUtil builds a new argument array that is parsed again,
     * so the recursion repeats while the expansion still contains that option.
     */
    private Pair<CommandLine, String> getCommandLine(String[] arguments) throws ParseException {
        CommandLine line = null;
        String unrecognizedOption = null;
        CommandLineParser parser = new GnuParser();

        try {
            line = parser.parse(options, arguments);
        } catch (UnrecognizedOptionException e) {
            unrecognizedOption = e.getOption();
        }

        if (line != null && line.hasOption("encodedParameters")) {
            return getCommandLine(ArgumentUtil.getCommandLineStringPair(line));
        } else {
            return Pair.makePair(line, unrecognizedOption);
        }
    }

    private String getDefinitionForRunAll(String runAllFile) throws ParseException {
        // Location of the running code source. It is URL-decoded (for example %20 becomes a space)
        // and reduced to its parent directory, which is where the definition files are resolved.
        // UTF-8 is a required Java charset.
        String path = ArgumentsParser.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
            path = new File(URLDecoder.decode(path, "UTF-8")).getParent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        File file;
        // Matching ignores case. Any other name throws a ParseException, which propagates out of
        // parseOptions.
        switch (runAllFile.toLowerCase()) {
            case "pcmark":
                file = new File(path, "pcmark-def-file");
                break;
            case "3dmark":
                file = new File(path, "run_all.3dmdef");
                break;
            case "vrmark":
                file = new File(path, "run_all.vrmdef");
                break;
            default:
                throw new ParseException(runAllFile + " is not exactly supported.");
        }
        // Returns an absolute path; whether the file exists is not checked here.
        return file.getAbsolutePath();
    }

    /**
     * A leading "=" is dropped first, so "=off" reads as false; matching ignores case. Anything
     * outside the eight listed words throws a ParseException.
     */
    private boolean bool(CommandLine line, String param, String defValue) throws ParseException {
        String v = line.getOptionValue(param, defValue);
        if (v.startsWith("=")) {
            v = v.substring(1);
        }
        switch (v.toLowerCase()) {
            case "on":
            case "yes":
            case "1":
            case "true":
                return true;
            case "off":
            case "no":
            case "0":
            case "false":
                return false;
            default:
                throw new ParseException("Failed to interpret value '" + v + "' as boolean, accepted values on, yes, true and off, no, false.");
        }
    }

    /**
     * A leading "=" is dropped. Any parse failure, such as "abc" or "3000000000" (beyond int
     * range), becomes a ParseException that names the value.
     */
    private int integer(CommandLine line, String param, String defValue) throws ParseException {
        String v = line.getOptionValue(param, defValue);
        if (v.startsWith("=")) {
            v = v.substring(1);
        }

        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            throw new ParseException("Failed to interpret value '" + v + "' as integer.");
        }
    }

    /**
     * Uses visibleOptions only, sorted by position in optionList. The text is 80 columns wide with
     * 4-space left and description padding, usage is generated automatically, and the syntax line
     * starts with the product name plus "Cmd.exe ".
     */
    public String getHelp() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.setOptionComparator(Comparator.comparingInt(optionList::indexOf));
        StringWriter sw = new StringWriter();
        formatter.printHelp(new PrintWriter(sw), 80, ApplicationData.getProduct().getName() + "Cmd.exe ", "\nOptions:", visibleOptions, 4, 4, "", true);
        return sw.toString();
    }
}
