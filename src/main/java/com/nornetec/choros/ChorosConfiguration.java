/*
 * Spring configuration that component-scans com.nornetec.choros, excluding SystemInfoService
 * types, and supplies hand-built beans for export, workload running, device lists, result packages
 * and SystemInfo. The SystemInfo bean depends on the static flag that main sets before creating
 * the context.
 */
package com.nornetec.choros;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.ExportServiceImpl;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageOpenServiceImpl;
import com.nornetec.choros.runner.StdInOutProcessHandler;
import com.nornetec.choros.runner.WorkloadRunner;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.sereia.model.Dimension;
import com.nornetec.sereia.model.MyDeviceInfo;
import com.nornetec.sereia.service.DataProvider;
import com.nornetec.sereia.service.DeviceListService;
import com.nornetec.sereia.service.impl.DeviceListServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@ComponentScan(value = "com.nornetec.choros", excludeFilters = @ComponentScan.Filter(type=FilterType.ASSIGNABLE_TYPE, value=SystemInfoService.class))
@EnableAsync
public class ChorosConfiguration {

	/**
	 * Main sets this static field before building the context. It is read only when the
	 * SystemInfoService bean is created.
	 */
	public static boolean systemInfoDisabled = false;
	
	private DeviceListServiceImpl deviceListService;
	
	@Bean
	public ExportService getExportService() {
		return new ExportServiceImpl();
	}
    
	@Bean
	public WorkloadRunner getWorkloadRunner() {
		return new StdInOutProcessHandler();
	}
	
	@Bean
	public DeviceListService getDeviceListService() {
		// The service is kept in a field so that repeated calls return the same instance.
		if (deviceListService != null) {
			return deviceListService;
		}
		
		// The data provider supplies an empty byte array and no image path, together with a device
		// info made of empty strings and a 0 by 0 dimension.
		DataProvider dp  = new DataProvider()
		{
			@Override
			public byte[] getData()
			{
				return new byte[0];
			}
			@Override
			public String getImagePath() {
				return null;
			}
		};
		
		deviceListService = new DeviceListServiceImpl(ApplicationData.getProduct(), new MyDeviceInfo("","","","",
				"", new Dimension(0, 0)), dp);
		return deviceListService;
	}
	
	@Bean
	public ResultPackageOpenService getResultPackageOpenService() {
		return new ResultPackageOpenServiceImpl();
	}

	@Bean
	public SystemInfoService getSystemInfoService() {
		// SystemInfoService types are excluded from the scan, so this method is the only place the
		// bean comes from, and it is the singleton built with the disabled flag.
		return (SystemInfoServiceImpl.getInstance(systemInfoDisabled));
	}
}
