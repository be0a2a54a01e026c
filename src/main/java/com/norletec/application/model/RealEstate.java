/*
 * Holds one listing as twenty plain string fields that callers fill through the setters, one value
 * at a time. Nothing is checked or converted, so each field keeps exactly the text it was given.
 * The getters hand that text back unchanged under the names the list reads. Price and surface area
 * are returned without their units.
 */
package com.norletec.application.model;

import java.io.Serializable;

/**
 * A real-estate listing as the web service gives it. The list shows the region, the surface area
 * (read as the area), the price, the image file name and the PDF link.
 */
public class RealEstate implements Serializable {

    /**
     * Every field starts as "", so a getter returns "" rather than null until its setter runs. A
     * setter given null stores null.
     */
    private String type = "";
    private String id = "";
    private String name = "";
    private String description = "";
    private String cazaId = "";
    private String regionId = "";
    /**
     * Kept as received text; the unit lives apart in surfaceAreaUnit, so anything that shows the
     * area must add the unit itself.
     */
    private String surfaceArea = "";
    /**
     * Plain text with no currency; priceUnit is stored separately and getPrice does not join the
     * two.
     */
    private String price = "";
    private String priceUnit = "";
    private String surfaceAreaUnit = "";
    private String categoryId = "";
    private String parentCategoryId = "";
    private String category = "";
    private String caza = "";
    private String region = "";
    /**
     * Returned as stored by getImageName, with nothing added in front of it.
     */
    private String image = "";
    private String imagePlan = "";
    private String pdf = "";
    private String published = "";
    private String dateCreated = "";

    public String getRegion() {
        return region;
    }

    /**
     * Returns surfaceArea under the name the list uses, without surfaceAreaUnit.
     */
    public String getArea() {
        return surfaceArea;
    }

    public String getPrice() {
        return price;
    }

    public String getImageName() {
        return image;
    }

    public String getPdfLink() {
        return pdf;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCazaId(String cazaId) {
        this.cazaId = cazaId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setSurfaceArea(String surfaceArea) {
        this.surfaceArea = surfaceArea;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setSurfaceAreaUnit(String surfaceAreaUnit) {
        this.surfaceAreaUnit = surfaceAreaUnit;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCaza(String caza) {
        this.caza = caza;
    }

    /**
     * Only replaces the region text that getRegion returns; regionId is set through its own
     * setter, and this class does not keep the two in step.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImagePlan(String imagePlan) {
        this.imagePlan = imagePlan;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
