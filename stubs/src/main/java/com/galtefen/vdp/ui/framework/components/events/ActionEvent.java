// Stand-in for the UI framework's action event: a click on a button.
package com.galtefen.vdp.ui.framework.components.events;

public class ActionEvent {
}
