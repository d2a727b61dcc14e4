/*
 * Runs a command-line export that turns result packages into one XML or HTML file. Apache Commons
 * CLI parses the arguments, and the product, format and untyped flag are read from the parsed
 * line. Input paths are expanded in place, with directories replaced by their sorted contents.
 * Each file is opened as a zip package, all packages are exported in one call, any per-package
 * errors are logged, and the bytes are written to the output path. Every failure after argument
 * parsing is a RuntimeException, except that an empty input list prints help and returns.
 */
package com.nornetec.arielle.benchmarkresult.main;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.benchmarkresult.impl.ExportServiceImpl;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageOpenServiceImpl;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultExporterMain
{

  Logger log = LoggerFactory.getLogger(ResultExporterMain.class);

  private ResultPackageOpenService packageOpenService =
      new ResultPackageOpenServiceImpl();
  private ExportService exportService = new ExportServiceImpl();

  /**
   * Builds the option set used both for parsing and for the help text. "format" and "output" are
   * marked required, so a command line missing either fails parsing with MissingOptionException.
   * "export-untyped" takes no argument and acts as a boolean flag.
   */
  public Options getOptions()
  {
    Options options = new Options();
    {
      // OptionBuilder keeps its settings in static state until create() consumes them, so each
      // block must finish with create() before the next block starts.
      OptionBuilder.withLongOpt("help");
      OptionBuilder.withDescription("Print this help");
      options.addOption(OptionBuilder.create('h'));
    }
    {
      OptionBuilder.withLongOpt("product");
      OptionBuilder
          .withDescription(
              "This is only required when opening some legacy result files. Product short name eg. "
                  + "pcm8, 3dm, 3dma, pcma may be needed to open some old broken result files.");
      OptionBuilder.hasArg();
      OptionBuilder.withType(String.class);
      options.addOption(OptionBuilder.create());
    }
    {
      OptionBuilder.withLongOpt("format");
      OptionBuilder.withDescription("Format to output: xml or html");
      OptionBuilder.hasArg();
      OptionBuilder.isRequired();
      OptionBuilder.withType(String.class);
      options.addOption(OptionBuilder.create());
    }
    {
      OptionBuilder.withLongOpt("output");
      OptionBuilder.withDescription("Where to write the output file");
      OptionBuilder.hasArg();
      OptionBuilder.isRequired();
      OptionBuilder.withType(String.class);
      options.addOption(OptionBuilder.create());
    }
    {
      OptionBuilder.withLongOpt("export-untyped");
      OptionBuilder
          .withDescription(
              "If defined, untyped measurements are exported in addition to normal measurements");
      options.addOption(OptionBuilder.create());
    }
    return options;
  }

  public static void main(String[] args)
  {

    new ResultExporterMain().main(ImmutableList.copyOf(args));
  }

  public void main(ImmutableList<String> args)
  {
    Options options = getOptions();
    CommandLine commandLineParser;
    try
    {
      commandLineParser = new PosixParser().parse(options,
          args.toArray(new String[0]));
    }
    catch (MissingOptionException e)
    {
      // This catch comes before the one for ParseException, its superclass, so a missing required
      // option prints its plain message and help instead of logging a stack trace.
      System.out.println(e.getMessage());
      System.out.println();
      printHelp(options);
      return;
    }
    catch (ParseException e)
    {
      log.error("Parsing args", e);
      printHelp(options);
      return;
    }

    if (commandLineParser.hasOption("help"))
    {
      printHelp(options);
      return;
    }

    // A null product means packages are opened without a product hint, using the two-argument
    // openZip.
    Product product = null;
    if (commandLineParser.hasOption("product"))
    {
      String shortName = commandLineParser.getOptionValue("product");
      product = Product.parseShortName(shortName);
      // A short name that maps to UNKNOWN prints help and then aborts, so no input is read.
      if (product == Product.UNKNOWN)
      {
        printHelp(options);
        throw new RuntimeException(
            "Failed to parse product short name. " + shortName);
      }
    }

    ArrayList<File> inputFiles = new ArrayList<File>();

    if (commandLineParser.hasOption("input"))
    {
      File file = new File(commandLineParser.getOptionValue("input"));
      inputFiles.add(file);
      if (commandLineParser.getArgs().length > 0)
      {
        printHelp(options);
        throw new RuntimeException(
            "Unrecognized arguments: " + Joiner.on(" ").join(commandLineParser.getArgs())
        );
      }
    }
    else
    {
      // Each positional argument becomes an input path, either a result file or a directory to
      // expand.
      for (String file : commandLineParser.getArgs())
      {
        inputFiles.add(new File(file));
      }

    }

    if (inputFiles.size() == 0)
    {
      System.out.println("No input files or folders were given.");
      printHelp(options);
      return;
    }

    // After this call, only existing non-directory files remain, so the logged count is the
    // expanded count.
    scanForFiles(inputFiles);
    log.info("Processing " + inputFiles.size() + " files");

    File outputFile = new File(commandLineParser.getOptionValue("output"));
    try
    {
      // Writing a placeholder first makes an unwritable output path fail before any package is
      // opened. If the export returns null, this placeholder stays in the file.
      Files.asByteSink(outputFile).write("exporting".getBytes(Charsets.UTF_8));
    }
    catch (IOException e)
    {
      throw new RuntimeException("Failed to write " + outputFile, e);
    }

    ImmutableList.Builder<ResultPackageAsModels> packages = new ImmutableList.Builder<ResultPackageAsModels>();
    for (File inputFile : inputFiles)
    {
      ByteSource inputBytes = Files.asByteSource(inputFile);
      final ResultPackageAsModelsFromZip pkg;
      if (product == null)
      {
        pkg = packageOpenService.openZip(inputBytes, inputFile.getAbsolutePath());
      }
      else
      {
        pkg = packageOpenService.openZip(inputBytes, product, inputFile.getAbsolutePath());
      }
      packages.add(pkg);
    }

    final byte[] out;
    String format = commandLineParser.getOptionValue("format");
    // The format must match "xml" or "html" exactly, including case, and anything else throws. The
    // untyped flag only toggles whether unknown scores are included in the chosen default config.
    boolean exportUntyped = commandLineParser.hasOption("export-untyped");
    switch (format)
    {
      case "xml":
        BenchmarkResultConfig xmlParameters = BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS
            .withUnknownScoresIncluded(exportUntyped);
        out = exportService.exportAsXml(packages.build(), xmlParameters);
        break;
      case "html":
        BenchmarkResultConfig htmlParameters = BenchmarkResultConfig.ALL_TESTS_HTML_DEFAULTS
            .withUnknownScoresIncluded(exportUntyped);
        out = exportService.exportAsHtml(packages.build(), htmlParameters);
        break;
      default:
        throw new RuntimeException("Unknown format " + format);
    }

    {
      // Errors are keyed by package and hold a message per package. When there are any, they are
      // logged together with the product short names that --product accepts.
      ImmutableMap<ResultPackageAsModels, String> errors = exportService.getErrors();
      if (errors.size() > 0)
      {
        log.info("Export failed for following files:");
        for (Map.Entry<ResultPackageAsModels, String> error : errors.entrySet())
        {
          log.info("   * {}", error.getValue());
        }
        log.info(
            "You can try to define the product (--product option) from the following list:");
        log.info("   * 3dm (3DMark)");
        log.info("   * 3dma (3DMark Android)");
        log.info("   * pcm8 (PCMark 8)");
        log.info("   * pcma (PCMark for Android)");
        log.info(
            "eg. define the product by giving option such as --product pcm8");
      }
    }

    // The real output overwrites the placeholder only when the export produced bytes.
    if (out != null)
    {
      try
      {
        Files.asByteSink(outputFile).write(out);
      }
      catch (IOException e)
      {
        throw new RuntimeException("Failed to write " + outputFile, e);
      }
    }
  }

  /**
   * Expands directories in place until only files remain, and throws on the first path that does
   * not exist. For example, [a.zip, d] with d holding y.zip and x.zip becomes [a.zip, x.zip,
   * y.zip]. An empty directory, or one whose listing returns null, is simply removed.
   */
  private void scanForFiles(ArrayList<File> inputFiles)
  {
    int pos = 0;
    while (pos < inputFiles.size())
    {
      File f = inputFiles.get(pos);
      if (!f.exists())
      {
        throw new RuntimeException("File " + f.getAbsolutePath() + " does not exist.");
      }
      else if (f.isDirectory())
      {
        inputFiles.remove(pos);
        File[] files = f.listFiles();
        if (files != null)
        {
          // Children go in at the directory's old index in sorted path order. Because pos is not
          // advanced, nested directories are expanded on later iterations.
          inputFiles.addAll(pos, ImmutableSortedSet.copyOf(files));
        }
      }
      else
      {
        pos += 1;
      }
    }
  }

  private void printHelp(Options options)
  {
    HelpFormatter helpFormatter = new HelpFormatter();
    // A null comparator makes the help list options in the order they were added rather than
    // alphabetically.
    helpFormatter.setOptionComparator(null);
    helpFormatter.printHelp(
        "arielle-result-exporter [OPTIONS]... [INPUT]...\n" +
            "Export Nornetec result files into XML or HTML formats. Input can be result files or directories containing result files.\n",
        options
    );
  }
}
