/*
 * A startable stream of byte samples with a value range and a sample count.
 */
package k.a.service;

public interface SensorStream {

    void start();

    void stop();

    byte[] readBuffer();

    int getMinValue();

    int getMaxValue();

    int getSampleCount();
}
