/*
 * A NiftyImage built from a render engine and a RenderImage, adding nothing to its base; RadarGUI
 * wraps its radar texture in one.
 */
package dae.repest.gui;

import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.render.NiftyRenderEngine;
import de.lessvoid.nifty.spi.render.RenderImage;

class NiftyConvertImage extends NiftyImage{

    public NiftyConvertImage(NiftyRenderEngine niftyRenderEngine, RenderImage renderImage) {
        super(niftyRenderEngine, renderImage);
    }
    
}
