// Stand-in for the UI framework's action listener.
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

public interface ActionListener {

	void onClick(ActionEvent event);
}
