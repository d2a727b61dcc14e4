/*
 * Spring configuration for the command-line client. Scanning this package picks up the argument
 * holders and the runners, and each bean method supplies one service implementation those
 * components can have injected, such as the LicenseKeyService that both runners take. Bean methods
 * in a configuration class yield one shared instance per context by default, named after the
 * method.
 */
package com.nornetec.choroscli;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.ExportServiceImpl;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageOpenServiceImpl;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.ClientStateServiceImpl;
import com.nornetec.choros.service.GpuService;
import com.nornetec.choros.service.GpuServiceImpl;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.LicenseKeyServiceImpl;
import com.nornetec.choros.service.MessageService;
import com.nornetec.choros.service.MessageServiceImpl;
import com.nornetec.choros.service.OnlineService;
import com.nornetec.choros.service.OnlineServiceImpl;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.service.ProductStateServiceImpl;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.BenchmarkRunUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Services from outside the scanned package reach the context through the bean methods below.
 */
@Configuration
@ComponentScan("com.nornetec.choroscli")
public class CommandLineConfiguration {
  private static final Logger logger = LoggerFactory.getLogger(CommandLineConfiguration.class);

  @Bean
  public BenchmarkRunUtil getBenchmarkRunUtil() {
    return new BenchmarkRunUtil();
  }

  @Bean
  public ProductStateService getProductStateService() {
    return new ProductStateServiceImpl();
  }

  @Bean
  public ClientStateService getClientStateService() {
    return new ClientStateServiceImpl();
  }

  @Bean
  public LicenseKeyService getLicenseKeyService() {
    return new LicenseKeyServiceImpl();
  }

  /**
   * This instance is separate from the SystemInfoServiceImpl objects the startup creates with new
   * before the context exists.
   */
  @Bean
  public SystemInfoService getSystemInfoService() {
    return new SystemInfoServiceImpl();
  }

  @Bean
  public OnlineService getOnlineService() {
    return new OnlineServiceImpl();
  }

  @Bean
  public ExportService getExportService() {
    return new ExportServiceImpl();
  }

  @Bean
  public ResultPackageOpenService getResultPackageOpenService() {
    return new ResultPackageOpenServiceImpl();
  }

  /**
   * This bean is named messageService after its method, unlike the get-prefixed names of the
   * others, which matters for lookups by name.
   */
  @Bean
  public MessageService messageService() {
    return new MessageServiceImpl();
  }

  @Bean
  public GpuService getGpuService() {
    return new GpuServiceImpl();
  }
}
