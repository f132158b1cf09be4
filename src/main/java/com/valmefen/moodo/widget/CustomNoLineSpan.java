package com.valmefen.moodo.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link span drawn without underline (and without the link colour) that hands its url to a LinkClick. */
public class CustomNoLineSpan extends ClickableSpan {

	public interface LinkClick {
		void processHyperLinkClick(String url);
	}

	private String url;
	private LinkClick click;

	public CustomNoLineSpan(String url) {
		this.url = url;
	}

	public void setClick(LinkClick click) {
		this.click = click;
	}

	@Override
	public void onClick(View widget) {
		click.processHyperLinkClick(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
