/*
 * Default runner bean requested by ChorosCommandLineApplication.main; it adds no behaviour and
 * passes the context, parsed arguments, event publisher and license service to
 * AbstractCommandLineRunner.
 */
package com.nornetec.choroscli;

import com.nornetec.choros.service.LicenseKeyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class CommandLineRunner extends AbstractCommandLineRunner {

  @Autowired
  public CommandLineRunner(
          ApplicationContext applicationContext,
          ParsedArguments args,
          ApplicationEventPublisher publisher,
          LicenseKeyService licenseKeyService) {
    super(applicationContext, args, publisher, licenseKeyService);
  }
}
