package com.norletec.application.parser;

import com.norletec.application.model.TransferDetails;

/**
 * The reply reader that fills one TransferDetails, as ReportHandler does (key, header, companyId
 * and the tabv values), under the names its callers use: transferDetails, details and result.
 * The object exists from construction, so callers can also fill it themselves from a DOM pass.
 */
public class BeneficiaryXmlHandler extends ReportHandler {
    public TransferDetails transferDetails = report;
    public TransferDetails details = report;
    public TransferDetails result = report;
}
