/*
 * Builds model-backed result packages. The current overload takes every part as bytes together
 * with a product and a source id. The deprecated overloads take XML as strings, or only a source
 * id, an identifier and a product.
 */
package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.types.Product;

public interface ResultPackageFactory {

    @Deprecated
    ResultPackageAsModels getPackage(String systemInfoXml, byte[] mobileSystemBytes, byte[] servermarkByteData, String arielleXml, Product product,
                                     String sourceDescription);

    ResultPackageAsModels getPackage(byte[] systemInfoXmlBytes, byte[] mobileSystemBytes, byte[] servermarkSystemInfo,
                                     byte[] arielleXmlBytes, Product product, String sourceId);

    @Deprecated
    ResultPackageAsModels getPackage(String sourceId, String identifier, Product product);
}
