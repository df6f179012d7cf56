/*
 * Produces a plain-text property report for email by joining up to four sections: basic details
 * and characteristics, comparable sales, neighbors, and transaction history. buildEmailReport
 * checks which sections are selected and calls the matching private builder for each. Each builder
 * reads only the given Property, builds its own StringBuilder and returns it, so no state is
 * shared between calls. Values go in through StringBuilder.append, so a null getter or field
 * result prints as the text "null" rather than failing.
 */
package com.alremex.common.views;

import com.alremex.common.models.Property;

import java.util.Collection;
import java.util.List;

class PropertyEmailReport {

    /**
     * The output order is set by the order of these checks, not by how selected iterates. Because
     * contains is used, duplicate entries have no effect, and an empty selection returns an empty
     * string.
     */
    public static String buildEmailReport(Property property, Collection<PropertyInfoDisplay.ReportSection> selected, boolean hasSharedAddress) {
        StringBuilder sb = new StringBuilder();
        if (selected.contains(PropertyInfoDisplay.ReportSection.BASIC)) sb.append(buildBasicPropInfoReport(property, hasSharedAddress));
        if (selected.contains(PropertyInfoDisplay.ReportSection.COMP_SALES)) sb.append(buildCompSalesReport(property));
        if (selected.contains(PropertyInfoDisplay.ReportSection.NEIGHBORS)) sb.append(buildNeighborhoodReport(property));
        if (selected.contains(PropertyInfoDisplay.ReportSection.TRANS_HISTORY)) sb.append(buildTransHistoryReport(property));
        return sb.toString();
    }

    /**
     * Returns the owner, location, tax and valuation block, a divider, then the physical
     * characteristics block, which closes with its own divider.
     */
    private static StringBuilder buildBasicPropInfoReport(Property property, boolean hasSharedAddress) {
        StringBuilder basicDetails = new StringBuilder();

        // The optional header puts the full address on one line as street, comma, city, state and
        // zip, followed by a blank line. The same address fields still appear again in the details
        // block below.
        if (hasSharedAddress) {
            basicDetails.append(property.getStreetAddress()).append(", ").append(property.getCity()).append(" ").append(property.getState()).append(" ").append(property.getZip()).append("\n\n");
        }

        basicDetails.append("Property Details\n")
                .append("Property Owner Name: ").append(property.getPrimaryOwnerName()).append("\n")
                .append("Secondary Owner Name: ").append(property.getSecondaryOwnerName()).append("\n")
                .append("Address: ").append(property.getStreetAddress()).append("\n")
                .append("Unit: ").append(property.getUnit()).append("\n")
                .append("Unit Type: ").append(property.getUnitType()).append("\n")
                .append("City: ").append(property.getCity()).append("\n")
                .append("State: ").append(property.getState()).append("\n")
                .append("Zip: ").append(property.getZip()).append("\n")
                .append("APN/TMS/PIN: ").append(property.getApn()).append("\n")
                .append("Legal Brief Description: ").append(property.getLegalDescription()).append("\n")
                .append("CityMuniTwp: ").append(property.getCityMuniTwp()).append("\n")
                .append("\nTax Amount: ").append(property.getTaxAmount()).append("\n")
                .append("\nAssessed Value: ").append(property.getAssessedValue()).append("\n\n")
                .append("\nMarket Value: ").append(property.getMarketValue()).append("\n\n")
                .append("\nForeclosure Status: ").append(property.getForeclosureStatus()).append("\n\n")
                .append("----------------------------------------------------------");
        // The characteristics block follows directly after the first divider, and the two leading
        // newlines separate them.
        basicDetails.append("\n\nProperty Characteristics \n")
                .append("\nBedrooms: ").append(property.getBedrooms()).append("\n")
                .append("\nYear Built: ").append(property.getYearBuilt()).append("\n")
                .append("\nBuilding Area: ").append(property.getBuildingArea()).append("\n")
                .append("\nBaths: ").append(property.getBathsTotal()).append("\n")
                .append("\nGarage Type: ").append(property.getGarageType()).append("\n")
                .append("\nGarage Number of Cars: ").append(property.getGarageSlots()).append("\n")
                .append("\nLot Size: ").append(property.getLotArea()).append("\n")
                .append("\nLot Size Units: ").append(property.getLotSizeUnits()).append("\n")
                .append("\nTotal Rooms: ").append(property.getTotalRooms()).append("\n")
                .append("\nFireplace: ").append(property.getFireplace()).append("\n")
                .append("\nNum. Units: ").append(property.getNumUnits()).append("\n")
                .append("\nZoning: ").append(property.getZoning()).append("\n")
                .append("\nPool: ").append(property.getPool()).append("\n")
                .append("\nUse Code: ").append(property.getUseCode()).append("\n")
                .append("\nBasement: ").append(property.getBasement()).append("\n\n")
                .append("\n").append("----------------------------------------------------------");
        return basicDetails;
    }

    /**
     * Lists every comparable sale under one header and closes with a single divider, even when
     * there are no comps.
     */
    private static StringBuilder buildCompSalesReport(Property property) {
        StringBuilder comSalesReport = new StringBuilder();

        // The list must not be null, since size() is called on it. An empty list yields only the
        // header and the divider.
        List<Property.ComparableSale> comps = property.getComparableSales();
        comSalesReport.append("\n\nComparable Sales \n\n");
        // The printed number is one-based, so the entry at index 0 is labeled "Comp #: 1".
        for (int i = 0; i < comps.size(); i++) {
            Property.ComparableSale comp = comps.get(i);
            comSalesReport.append("\nComp #: ").append(i + 1).append("\n").append("\nAddress: ").append(comp.address).append("\n").append("\nUnit: ").append(comp.unit).append("\n").append("\nUnit Type: ").append(comp.unitType).append("\n").append("\nCity: ").append(comp.city).append("\n").append("\nRecording Date: ").append(comp.recordingDate).append("\n").append("\nSale Price: ").append(comp.salePrice).append("\n").append("\nPrice Per SQFT: ").append(comp.pricePerSqFt).append("\n").append("\nBuilding Area: ").append(comp.buildingArea).append("\n").append("\nLot Size: ").append(comp.lotSize).append("\n").append("\nBedrooms: ").append(comp.bedrooms).append("\n").append("\nBaths: ").append(comp.baths).append("\n\n");
        }
        comSalesReport.append("----------------------------------------------------------\n");

        return comSalesReport;
    }

    /**
     * Writes the most recent transfer from the property-level getters, then one entry per
     * transaction history record, each formatted according to its document type.
     */
    private static StringBuilder buildTransHistoryReport(Property property) {
        StringBuilder transHistoryReport = new StringBuilder();

        transHistoryReport.append("\n\nRecent Transaction \n");
        // Assessed Value here repeats the same getter used in the basic section, so both sections
        // show the same number.
        transHistoryReport.append("\nTransfer Date: ").append(property.getTransferDate()).append("\n")
                .append("\nSeller Name: ").append(property.getSellerName()).append("\n")
                .append("\nSales Price: ").append(property.getSalesPrice()).append("\n")
                .append("\nDocument Number: ").append(property.getDocumentNumber()).append("\n")
                .append("\nAssessed Value: ").append(property.getAssessedValue()).append("\n");
        transHistoryReport.append("----------------------------------------------------------\n");

        transHistoryReport.append("\n\nTransaction History \n\n");
        List<Property.TransactionHistory> transHistories = property.getTransactionHistory();
        // An empty history prints a single message in place of entries. The divider is appended
        // right after it without a newline in between.
        if (transHistories.size() == 0) {
            transHistoryReport.append("No transaction history available");
        } else {
            for (Property.TransactionHistory transaction : transHistories) {
                String type = transaction.documentType;
                // Records are sorted into kinds by case-sensitive substring matching on
                // documentType, which must be non-null. A type containing "Notice", "Default" or
                // "Foreclosure" is treated as a foreclosure record. For example, "Notice of
                // Default" matches this branch and then also matches the check on "Default" below.
                if (type.contains("Notice") || type.contains("Default") || type.contains("Foreclosure")) {
                    // getForeclosureStatus must be non-null here. When it is non-empty, the
                    // heading is appended with no surrounding newlines, so it joins the text of
                    // the previous entry. Otherwise the heading sits on its own line.
                    if (property.getForeclosureStatus().length() > 0) {
                        transHistoryReport.append("Foreclosure Record");
                    } else {
                        transHistoryReport.append("\nForeclosure Record\n");
                    }

                    // Default records show loan and trustee fields. Other foreclosure types, such
                    // as one that contains only "Notice", show auction location, time and minimum
                    // bid instead.
                    if (type.contains("Default")) {
                        transHistoryReport.append("\nRecording Date: ").append(transaction.recordingDate).append("\n").append("\nDocument #: ").append(transaction.documentNumber).append("\n").append("\nBeneficiary Name: ").append(transaction.beneficiaryName).append("\n").append("\nTrustor Names: ").append(transaction.trustorNames).append("\n").append("\nTrustee Name: ").append(transaction.trusteeName).append("\n").append("\nTS#: ").append(transaction.tsNum).append("\n").append("\nLoan Date: ").append(transaction.loanDate).append("\n").append("\nLoan Doc: ").append(transaction.loanDoc).append("\n").append("\nLoan Amount: ").append(transaction.loanAmount).append("\n\n");
                    } else {
                        transHistoryReport.append("\nRecording Date: ").append(transaction.recordingDate).append("\n").append("\nDocument #: ").append(transaction.documentNumber).append("\n").append("\nDocument Type: ").append(transaction.documentType).append("\n").append("\nAuction Location: ").append(transaction.auctionLocation).append("\n").append("\nAuction Date/Time: ").append(transaction.auctionDateTime).append("\n").append("\nMin. Bid Amount: ").append(transaction.minBidAmount).append("\n\n");
                    }
                } else {
                    // For ordinary transfers, a type containing "Intra" is labeled a partial
                    // transfer and adds buyer vesting. Every other type is labeled a full
                    // transfer. Both kinds then share the field list below.
                    if (type.contains("Intra")) {
                        transHistoryReport.append("\nPartial Transfer\n").append("\nBuyer Vesting: ").append(transaction.buyerVesting).append("\n");
                    } else {
                        transHistoryReport.append("\nFull Transfer \n");
                    }

                    transHistoryReport.append("\nRecording Date: ").append(transaction.recordingDate).append("\n").append("\nDocument Type: ").append(transaction.documentType).append("\n").append("\nPrice: ").append(transaction.price).append("\n").append("\nDocument Number: ").append(transaction.documentNumber).append("\n").append("\nFirst TD: ").append(transaction.firstTd).append("\n").append("\nType of Sale: ").append(transaction.typeOfSale).append("\n").append("\nBuyer Name: ").append(transaction.buyerName).append("\n").append("\nSeller Name: ").append(transaction.sellerName).append("\n\n");
                }
            }
        }
        // This one divider closes the whole history part, whether or not any entries were written.
        transHistoryReport.append("----------------------------------------------------------\n");

        return transHistoryReport;
    }

    /**
     * Lists each neighbor's owner name and site address under one header, then a divider.
     */
    private static StringBuilder buildNeighborhoodReport(Property property) {
        StringBuilder neighborhoodReport = new StringBuilder();

        neighborhoodReport.append("\n\nNeighbors\n\n");

        // The neighbor list must not be null. An empty list yields only the header and the
        // divider.
        List<Property.Neighbor> properties = property.getNeighbors();
        for(Property.Neighbor neighbor : properties) {
            neighborhoodReport.append("\nOwner Name: ").append(neighbor.ownerName).append("\n").append("\nAddress: ").append(neighbor.siteAddress).append("\n\n");
        }

        // The leading newline adds a blank line before the divider, after the blank line that ends
        // the last neighbor entry.
        neighborhoodReport.append("\n----------------------------------------------------------");

        return neighborhoodReport;
    }

}
