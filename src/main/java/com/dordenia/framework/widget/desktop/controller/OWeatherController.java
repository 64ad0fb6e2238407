/*
 * Translates mouse input on an OWeather widget into actions and visual state. Every handler
 * resolves the pointer through the widget's function areas and weather entry areas. A click runs
 * refresh or show-all, or selects the entry under the pointer. Press, release and move set the
 * model's press and hover flags and its two background colors, which are looked up by global color
 * name. Leaving the widget clears both flags.
 */
package com.dordenia.framework.widget.desktop.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.WeatherInfo;
import com.dordenia.framework.widget.desktop.OWeather;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class OWeatherController implements MouseListener, MouseMotionListener {

	private OWeather comp;
	/**
	 * Source of the named global colors used for the pressed and hover backgrounds.
	 */
	private UIAdapterUtil uIAdapterUtil;

	public OWeatherController(OWeather comp) {
		this.comp = comp;
		uIAdapterUtil = UIAdapterUtil.getInstance();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		String command = comp.fakeChooseFunction(e.getPoint());
		if (command != null && OWeather.FUNCTION_REFRESH.equals(command)) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			comp.requestWeatherData();
			return;
		} else if (command != null && OWeather.FUNCTION_SHOW_ALL.equals(command)) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			comp.showMoreWeatherInfo();
			return;
		}
		WeatherInfo weatherInfo = comp.fakeChooseWeatherInfo(e.getPoint());
		// Clicking outside every area only restores the default cursor.
		if (weatherInfo == null) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		comp.setCurWeatherInfo(weatherInfo);
		comp.repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		String command = comp.fakeChooseFunction(e.getPoint());
		WeatherInfo weatherInfo = comp.fakeChooseWeatherInfo(e.getPoint());
		if ((command != null && !command.isEmpty()) || weatherInfo != null) {
			comp.getModel().setPress(true);
			comp.getModel().setBackGroundTop(uIAdapterUtil.getGlobalColor("BLACK_PER1"));
			comp.getModel().setBackGroundBottom(uIAdapterUtil.getGlobalColor("BLACK_PER3"));
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		String command = comp.fakeChooseFunction(e.getPoint());
		WeatherInfo weatherInfo = comp.fakeChooseWeatherInfo(e.getPoint());
		if ((command != null && !command.isEmpty()) || weatherInfo != null) {
			comp.getModel().setPress(false);
			comp.getModel().setBackGroundTop(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
			comp.getModel().setBackGroundBottom(uIAdapterUtil.getGlobalColor("BLACK_PER1"));

		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		comp.getModel().setPress(false);
		comp.getModel().setHover(false);
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		String command = comp.fakeChooseFunction(e.getPoint());
		WeatherInfo weatherInfo = comp.fakeChooseWeatherInfo(e.getPoint());
		if ((command != null && !command.isEmpty()) || weatherInfo != null) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			comp.getModel().setHover(true);
			comp.getModel().setBackGroundTop(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
			comp.getModel().setBackGroundBottom(uIAdapterUtil.getGlobalColor("BLACK_PER1"));
		} else {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			comp.getModel().setPress(false);
			comp.getModel().setHover(false);
		}
	}
}
