package dae.repest.gui;

import dae.repest.level.event.Option;
import dae.repest.level.event.OptionEventPart;
import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.PopupBuilder;
import de.lessvoid.nifty.controls.Controller;
import de.lessvoid.nifty.controls.button.builder.ButtonBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.controls.Parameters;

import java.util.ArrayList;

/**
 * This class implements a layout that allows the user to make a choice between
 * different options in game. Each option has a text, a score, a scoretype and a
 * next label pointing to the part to move on to depending on the choice the
 * player made. The data is encapsulated in Option objects.
 *
 */
public class ChoiceUI implements Controller {

    private ArrayList<Option> options;
    private Nifty nifty;
    private Screen screen;
    private OptionEventPart oep;
    private Element popupElement;

    public ChoiceUI() {
    }

    public ChoiceUI(ArrayList<Option> options) {
        this.options = options;
    }

    /**
     * Builds the UI with a button for every option and shows it as a popup.
     * This method will first create a popupBuilder and register it with the
     * Nifty object which manages the GUI stack. Then, it will build a panel and
     * a sub panel, and then a button for every option. The buttons will all
     * have the same layout but different attributes depending on the value of
     * the Option; clicking one calls buttonClicked.
     *
     * @param nifty the Nifty object to which this layout will be added to
     * @param oep a specific OptionEventPart which is linked to a UIEvent. This
     * is to retrieve data from this specific OptionEventPart.
     */
    public void buildUI(Nifty nifty, OptionEventPart oep) {
        // The default styles and controls are loaded before any ButtonBuilder below needs the
        // default button control.
        nifty.loadStyleFile("nifty-default-styles.xml");
        nifty.loadControlFile("nifty-default-controls.xml");

        this.oep = oep;

        //Creates the popupBuilder
        final PopupBuilder popupBuilder = new PopupBuilder("choicepopup") {
            {
                id("choicepopup");
                controller(ChoiceUI.this);
                childLayoutAbsolute();

                //Creates the Panel
                panel(new PanelBuilder("Panel_ID") {
                    {
                        onShowEffect(new EffectBuilder("fade") {
                            {
                                // Fades in over 2000 ms, from alpha #00 to #ff.
                                length(2000);
                                inherit(true);
                                post(false);
                                effectParameter("start", "#00");
                                effectParameter("end", "#ff");
                            }
                        });
                        backgroundImage("gui/HUD/PanelBackground.png");
                        imageMode("resize:36,34,36,40,36,34,36,34,36,34,36,40");
                        paddingLeft("20px");
                        paddingRight("20px");
                        paddingTop("20px");
                        paddingBottom("20px");
                        width("600px");
                        height("200px");
                        x("20%");
                        y("25%");
                        childLayoutCenter();

                        //Creates the subpanel
                        panel(new PanelBuilder("innerPanel") {
                            {
                                childLayoutVertical();
                                // Create a button for every option in the options arraylist
                                for (final Option o : options) {
                                    // Each button's id is the option's next label, so two options
                                    // with the same label share an id.
                                    control(new ButtonBuilder(o.getNextLabel(), o.getText()) {
                                        {
                                            padding("2,2,2,2");
                                            alignCenter();
                                            valignCenter();
                                            height("40px");
                                            width("100%");
                                            // The values are passed as plain text. For example,
                                            // label part2, score 5 and type social give
                                            // "buttonClicked(part2,5,social)". A value containing
                                            // a comma or parenthesis would split into different
                                            // arguments.
                                            interactOnClick("buttonClicked(" + o.getNextLabel() + "," + o.getScore() + "," + o.getScoreType() + ")");
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        };

        //Displays the UI
        popupBuilder.registerPopup(nifty);
        // The popup built from the registered "choicepopup" definition may carry its own ChoiceUI
        // control. buttonClicked runs on that control, so it is handed this instance's options and
        // oep.
        Element element = nifty.createPopup("choicepopup");
        Controller controller = element.getControl(Controller.class);
        if (controller instanceof ChoiceUI) {
            ChoiceUI choiceUI = (ChoiceUI) controller;
            choiceUI.options = options;
            choiceUI.oep = this.oep;
        }
        nifty.showPopup(nifty.getCurrentScreen(), element.getId(), null);
    }

    @Override
    public void init(Parameters parameter) {
    }

    @Override
    public void bind(Nifty nifty, Screen screen, Element element, Parameters parameter) {
        // buttonClicked uses nifty and popupElement, so it only works on an instance that Nifty
        // has bound.
        this.nifty = nifty;
        this.screen = screen;
        this.popupElement = element;
    }

    @Override
    public void onStartScreen() {
        System.out.println("Option screen started");
    }

    /**
     * Every button in this GUI layout calls this method. It closes the Option
     * UI, sets the next label on the OptionEventPart and adds the score to the
     * player.
     *
     * @param nextLabel the next label of the OptionEventPart, the Part which
     * relates to the next Event which should be executed
     * @param score a number which is added to the score of the player
     * @param scoreType the scoretype to which the value is added
     */
    public void buttonClicked(String nextLabel, String score, String scoreType) {
        // The popup is closed and the next label set before parsing. A non-numeric score therefore
        // still moves on, but adds nothing to the player.
        nifty.closePopup(popupElement.getId());
        System.out.println("Button clicked called : " + nextLabel + "," + score);
        oep.setNextLabel(nextLabel);
        oep.setCloseOptionUI(true);
        try {
            int scoreInt = Integer.parseInt(score);
            Player.getInstance().addScore(scoreType, scoreInt);
        } catch (NumberFormatException ex) {
            System.out.println(ex.getMessage());
        }
    }

    @Override
    public void onFocus(boolean getFocus) {
    }

    public void onEndScreen() {
    }

    @Override
    public boolean inputEvent(NiftyInputEvent inputEvent) {
        // Every input event is reported as handled.
        return true;
    }
}
