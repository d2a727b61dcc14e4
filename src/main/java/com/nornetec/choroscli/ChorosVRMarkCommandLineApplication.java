/*
 * Runs the shared startup with the VR runner instead of the default.
 */
package com.nornetec.choroscli;

public class ChorosVRMarkCommandLineApplication extends ChorosCommandLineApplication {

    public static void main(String[] args) {
        run(args, VRMarkCommandLineRunner.class);
    }
}
