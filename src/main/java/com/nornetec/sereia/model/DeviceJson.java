/*
 * Holds one device's catalogue entry as mapped to and from JSON by Jackson, ignoring unknown
 * properties on input. Identity comes from two lists of separator-joined keys filled by
 * addBrandModelPair or the list setters, and getName and getIdentified derive their answers from
 * those lists. Several getters substitute defaults for null or empty values, so JSON output shows
 * "Unknown" or a stock image instead of blanks. Results and per-product data are looked up by
 * linear scans over their lists.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceJson {

	/**
	 * Joins the parts of each identity key; getName swaps it for spaces to form a display name.
	 */
	private static final String BRAND_MODEL_SEPARATOR = "|";

	private int id;
    private String name;
    private String imageUrl;
	private Map<String, String> data = new HashMap<>();
    private float popularity;
    private float rating;
	private boolean mydevice;
    private int rank;
	/**
	 * Four-part keys brand|model|manufacturer|board, one added per addBrandModelPair call.
	 */
	private List<String> brandModelPairs2 = new ArrayList<>();
	/**
	 * Five-part keys with the Android CPU id appended, added only when that id is non-empty, so
	 * this list can be shorter than brandModelPairs2.
	 */
	private List<String> brandModelPairs3 = new ArrayList<>();
	private boolean myDeviceOnly;
	private String hwChannelUrl;
	private DeviceType type;

    private MyDeviceInfo myDeviceInfo;

    private List<ResultJson> results = new ArrayList<>();

	private List<DeviceProductDataJson> productDatas = new ArrayList<>();

    /**
     * Excluded from JSON; the serialized identified property is computed by getIdentified from the
     * key lists, not read from this field.
     */
    @JsonIgnore
    private boolean identified;

	/**
	 * Kept out of JSON on both the field and its accessors.
	 */
	@JsonIgnore
	private Map<String, List<String>> delisted = new HashMap<>();

	private String cpu;
	private String gpu;
	private String chipset;
	private String manufacturer;
	private String cpuArchitecture;
	private String chipsetManufacturer;

	public DeviceJson() {
    }

	/**
	 * Each argument goes through Preconditions.checkNotNull, which throws NullPointerException on
	 * null; the data map is stored by reference, not copied.
	 */
	public DeviceJson(String name, String imageUrl, Map<String, String> data) {
		Preconditions.checkNotNull(name);
		Preconditions.checkNotNull(imageUrl);
		Preconditions.checkNotNull(data);
		this.data = data;
        this.name = name;
        this.imageUrl = imageUrl;
    }

	/**
	 * A null or empty name falls back to the first five-part key, then the four-part key, with separators
	 * turned into spaces, e.g. "Acme|X1|Acme|b1" becomes "Acme X1 Acme b1".
	 */
	public String getName() {
	    if (name == null || name.length() == 0) {
	        if (brandModelPairs3.size() > 0) {
	            return brandModelPairs3.get(0).replace(BRAND_MODEL_SEPARATOR, " ");
            }

	        if (brandModelPairs2.size() > 0) {
	            return brandModelPairs2.get(0).replace(BRAND_MODEL_SEPARATOR, " ");
            }

	        // Both key lists are empty here: a device with id 42 is named "unknown device 42".
	        return "unknown device " + id;
        }

		return name;
	}

	@JsonProperty("identified")
	public boolean getIdentified() {
		// True when either key list holds at least one entry, for example after a single
		// addBrandModelPair call.
		return (brandModelPairs2.size() > 0 || brandModelPairs3.size() > 0);
	}

	public String getImageUrl() {
		// A null or empty image URL gives the default tablet image.
		if (imageUrl == null || imageUrl.length() == 0) {
			return "images/tablet.png";
		}

		return imageUrl;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	/**
	 * Brand Acme, model X1, manufacturer Acme, board b1 and CPU id c7 add "Acme|X1|Acme|b1" to the
	 * four-part list and "Acme|X1|Acme|b1|c7" to the five-part list; a null or empty CPU id adds
	 * only the first. Null parts are joined as the text "null".
	 */
	public void addBrandModelPair(String brand, String model, String manufacturer, String board, String androidCpuId) {
		brandModelPairs2.add(brand + BRAND_MODEL_SEPARATOR + model + BRAND_MODEL_SEPARATOR + manufacturer + BRAND_MODEL_SEPARATOR + board);
		if (androidCpuId != null && !androidCpuId.equals("")) {
			brandModelPairs3.add(brand+ BRAND_MODEL_SEPARATOR + model + BRAND_MODEL_SEPARATOR + manufacturer + BRAND_MODEL_SEPARATOR + board + BRAND_MODEL_SEPARATOR + androidCpuId);
		}
    }

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setChipset(String chipset) {
		this.chipset = chipset;
	}

	public void setGpu(String gpu) {
		this.gpu = gpu;
	}

	public void setCpuArchitecture(String cpuArchitecture) {
		this.cpuArchitecture = cpuArchitecture;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getChipset() {
		// Null and empty both map to "Unknown", as in the other processor and chipset getters, so
		// these never return null.
		return chipset != null && !chipset.equals("") ? chipset : "Unknown";
	}

	public String getGpu() {
		return gpu != null && !gpu.equals("") ? gpu : "Unknown";
	}

	public String getCpu() {
		return cpu != null && !cpu.equals("") ? cpu : "Unknown";
	}

	public String getCpuArchitecture() {
		return cpuArchitecture != null && !cpuArchitecture.equals("") ? cpuArchitecture : "Unknown";
    }

	public String getChipsetManufacturer() {
		return chipsetManufacturer != null && !chipsetManufacturer.equals("") ? chipsetManufacturer : "Unknown";
    }

	public float getPopularity() {
		return popularity;
	}

	public void setPopularity(float popularity) {
		this.popularity = popularity;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float stars) {
		this.rating = stars;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * getName and getIdentified call size() on both lists, so neither may be set to null.
	 */
	public void setBrandModelPairs2(List<String> brandModelPairs2) {
		this.brandModelPairs2 = brandModelPairs2;
	}

	public void setBrandModelPairs3(List<String> brandModelPairs3) {
		this.brandModelPairs3 = brandModelPairs3;
	}

	public boolean isMyDeviceOnly() {
		return myDeviceOnly;
	}

	public void setMyDeviceOnly(boolean myDeviceOnly) {
		this.myDeviceOnly = myDeviceOnly;
	}

	public String getHwChannelUrl() {
		return hwChannelUrl;
	}

	public void setHwChannelUrl(String hwChannelUrl) {
		this.hwChannelUrl = hwChannelUrl;
	}

	public List<String> getBrandModelPairs2() {
        return brandModelPairs2;
    }

    public List<String> getBrandModelPairs3() {
        return brandModelPairs3;
    }

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public boolean isMydevice() {
        return mydevice;
    }

    public void setMydevice(boolean mydevice) {
        this.mydevice = mydevice;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

	@JsonIgnore
	public void setIdentified(boolean identified) {
		this.identified = identified;
	}

	public void setChipsetManufacturer(String chipsetManufacturer) {
		this.chipsetManufacturer = chipsetManufacturer;
	}

	public MyDeviceInfo getMyDeviceInfo() {
		return myDeviceInfo;
	}

    public void setMyDeviceInfo(MyDeviceInfo info) {
        this.myDeviceInfo = info;
    }

    public List<ResultJson> getResults() {
        return results;
    }

    public void setResults(List<ResultJson> results) {
        this.results = results;
    }

	public List<DeviceProductDataJson> getProductDatas() {
		return productDatas;
	}

	public void setProductDatas(List<DeviceProductDataJson> productDatas) {
		this.productDatas = productDatas;
	}

	@JsonIgnore
	public Map<String, List<String>> getDelisted() {
		return delisted;
	}

	@JsonIgnore
	public void setDelisted(Map<String, List<String>> delisted) {
		this.delisted = delisted;
	}

    /**
     * Collects every result whose type equals the given one into a new list, in list order, and
     * returns an empty list when none match; the argument must be non-null because equals is
     * called on it.
     */
    @JsonIgnore
	public List<ResultJson> getResult(TestAndPresetType testAndPresetType) {

		List<ResultJson> results = new ArrayList<>();
		for (ResultJson result : getResults()) {
			if (testAndPresetType.equals(result.getTestAndPresetType())) {
				results.add(result);
			}
		}

		return results;
	}

	/**
	 * Returns the first result in list order with the given type. A null or empty osVersion
	 * matches any OS version; otherwise it must equal the result's exactly. Returns null when
	 * nothing matches.
	 */
	@JsonIgnore
	public ResultJson getResult(TestAndPresetType testAndPresetType, String osVersion) {

		ResultJson newestValidResult = null;

		for (ResultJson result : getResults()) {
			if (testAndPresetType.equals(result.getTestAndPresetType())) {
				if(osVersion == null || osVersion.isEmpty( ) || osVersion.equals(result.getOsVersion())){
					newestValidResult = result;
					break;
				}
			}
		}

		return newestValidResult;
	}

	/**
	 * Products are compared with ==, and the first match in list order is returned, or null when
	 * there is none.
	 */
	@JsonIgnore
	public DeviceProductDataJson getProductData(Product product) {
		for (DeviceProductDataJson productData : getProductDatas()) {
			if (productData.getProduct() == product) {
				return productData;
			}
		}

		return null;
	}

	public void setType(DeviceType type) {
		this.type = type;
	}

	public DeviceType getType() {
		return this.type;
	}
}
