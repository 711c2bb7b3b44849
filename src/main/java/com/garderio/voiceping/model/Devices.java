/*
 * XStream aliases map the devices root element onto two lists of settings, one per model and one
 * per manufacturer.
 */
package com.garderio.voiceping.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * Root of device.xml: per-model and per-manufacturer settings.
 */
@XStreamAlias("devices")
public class Devices {
    @XStreamAlias("models")
    private List<Model> models;

    @XStreamAlias("manufacturers")
    private List<Manufacturer> manufacturers;

    public List<Model> getModels() { return models; }
    public List<Manufacturer> getManufacturers() { return manufacturers; }
}
