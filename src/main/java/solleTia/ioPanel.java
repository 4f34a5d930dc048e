/*
 * Builds a Swing panel with a toolbar, an editable command box, a Send button and a read-only log,
 * and drives an instrument through SCPI_IO. The constructor only builds the controls. Initialize
 * must follow to create the SCPI_IO from AppUtil parameters and connect, and UnInitialize closes
 * it. Each send, whether typed, picked from the box or chosen from the Commands menu, goes through
 * SendCommandAndLog. That method calls SendCommand to log and transmit, then moves the text to the
 * top of a history of at most ten entries in the box. Queries wait for one reply line, which is
 * also logged.
 */
package solleTia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.SocketException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ioPanel extends JPanel
{
	public ioPanel ()
	{
		InitComponents ();
		InitLayout ();
		InitListeners ();
	}

	private void InitToolbars ()
	{
		mToolbar = new JPanel ();
		mToolbar.setBorder (BorderFactory.createRaisedBevelBorder ());
		mToolbar.setPreferredSize (new Dimension (100, 25));
		mToolbar.setLayout (new GridBagLayout ());

		mBtnClear = new JButton ("Clear");
		mBtnClear.setDefaultCapable (false);

		mBtnCommands = new JButton ("Commands");
		mBtnCommands.setDefaultCapable (false);

		mBtnOptions = new JButton ("Options");
		mBtnOptions.setDefaultCapable (false);

		mClearPopupMenu = new JPopupMenu ();
		mClearSysErrorMenuItem = new JMenuItem ("System Errors");
		mClearCmdHistoryMenuItem = new JMenuItem ("Command history");
		mClearLogMenuItem = new JMenuItem ("Logs");
		mClearPopupMenu.add (mClearSysErrorMenuItem);
		mClearPopupMenu.add (mClearCmdHistoryMenuItem);
		mClearPopupMenu.add (mClearLogMenuItem);

		mCommandsPopupMenu = new JPopupMenu ();
		// Each menu item sends its own label text, so a label must be the exact command.
		String [] sCmds = new String [] { "*IDN?", "*CLS", "*OPC?", "*RCL", "*RST", "*SAV", "*STB?", "*TRG", "*TST?" };
		JMenuItem cmdMenuItem;
		for (int i = 0; i < sCmds.length; i++)
		{
			cmdMenuItem = new JMenuItem (sCmds [i]);
			cmdMenuItem.addActionListener (new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					String sCmd = ((JMenuItem) e.getSource ()).getText ();
					SendCommandAndLog (sCmd);
				}
			});

			mCommandsPopupMenu.add (cmdMenuItem);
		}

		AddComponent (mToolbar, mBtnClear, 0, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL);
		AddComponent (mToolbar, mBtnCommands, 1, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL);
		AddComponent (mToolbar, mBtnOptions, 2, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL);
		// The empty box in column 3 takes all spare width (weightx 0.1 against 0), keeping the
		// three buttons packed at the left.
		AddComponent (mToolbar, Box.createHorizontalBox (), 3, 0, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	}

	private void InitComponents ()
	{
		setPreferredSize (new Dimension (mPANEL_WIDTH, mPANEL_HEIGHT));
		setLayout (new GridBagLayout ());

		mCboScpi = new JComboBox ();
		mCboScpi.setEditable (true);
		mCboScpi.setMaximumRowCount (12);
		mCboScpi.addItem ("*IDN?");
		mCboScpi.setSelectedIndex (0);

		mBtnSend = new JButton ("Send");
		mBtnSend.setPreferredSize (new Dimension (58, 21));
		mBtnSend.setDefaultCapable (false);

		mTxtLog = new JTextArea (10, 80);
		mTxtLog.setEditable (false);
		mTxtLog.setLineWrap (true);
		mTxtLog.setWrapStyleWord (true);
		mTxtLog.setFont (new Font ("Courier New", Font.PLAIN, 12));

		mTxtLogScrollPane = new JScrollPane (mTxtLog);

		InitToolbars ();
	}

	private void InitLayout ()
	{
		// Row 0 is the toolbar across both columns, row 1 the label, row 2 the command box with
		// Send at its right, and row 3 the log across both columns. Only the log has vertical
		// weight, so it absorbs extra height.
		AddComponent (this, mToolbar, 0, 0, 2, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		AddComponent (this, CreateLabel ("Command"), 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
		AddComponent (this, mCboScpi, 0, 2, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		AddComponent (this, mBtnSend, 1, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE);
		AddComponent (this, mTxtLogScrollPane, 0, 3, 2, 0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
	}

	private boolean IsQuery (String sCmd)
	{
		// Only the first space-separated token is checked: "MEAS:VOLT? DC" gives "MEAS:VOLT?" and
		// is a query, while "*RST" is not.
		String sSubCmd = sCmd.split (" ")[0];
		return (sSubCmd.charAt (sSubCmd.length () - 1) == '?');
	}

	private String SendCommand (String sCmd)
	{
		String sResult = "";

		sCmd = sCmd.trim ();
		mTxtLog.append ("> " + sCmd + "\n");
		if (IsQuery (sCmd))
		{
			try
			{
				// Blocks the event thread until the reply arrives or the socket timeout expires.
				sResult = mIo.SendQuery (sCmd);
			}
			catch (IOException ioe)
			{
				// Every IOException, including the end-of-stream one, is logged as this fixed
				// text, which the system-error loop below compares against.
				sResult = "Query time out";
			}
			finally
			{
				mTxtLog.append ("< " + sResult + "\n");
        	}
		}
		else
			mIo.SendCommand (sCmd);

		return sResult;
	}

	private int GetCommandIndex (String sCmd)
	{
		int i = 0;
		for (i = 0; i < mCboScpi.getItemCount (); i++)
			if (mCboScpi.getItemAt (i).equals (sCmd))
				return i;

		// When the command is not found, the loop ends with i equal to the item count, and callers
		// treat that value as absent.
		return i;
	}

	private void SendCommandAndLog (String sCmd)
	{
		int idx;

		sCmd = sCmd.trim ();
		if (sCmd.isEmpty ())
			return;

		SendCommand (sCmd);

		idx = GetCommandIndex (sCmd);
		// A new command arriving with the history full drops the oldest entry at index 9, so the
		// count stays at ten after the insert.
		if (idx == mCboScpi.getItemCount ())
		{
			if (mCboScpi.getItemCount () == mMAX_CMD_HISTORY)
				mCboScpi.removeItemAt (mMAX_CMD_HISTORY - 1);
		}
		else
			mCboScpi.removeItemAt (idx);

		if (mCboScpi.getItemCount () == 0)
			mCboScpi.addItem (sCmd);
		else
			mCboScpi.insertItemAt (sCmd, 0);

		// Selecting the top entry puts the sent text back in the editor for reuse or editing.
		mCboScpi.setSelectedIndex (0);
	}

	private void InitListeners ()
	{
		mCboScpi.getEditor ().addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					// Enter in the editor sends the typed text, which may not yet be an item in
					// the list.
					SendCommandAndLog (e.getActionCommand ());
				}
			}
		);

		mBtnSend.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					SendCommandAndLog (mCboScpi.getSelectedItem ().toString ());
				}
			}
		);

		mBtnClear.addMouseListener (
			new MouseAdapter ()
			{
				public void mouseClicked (MouseEvent e)
				{
					// Keeps the menu closed while DisableUI has turned the button off.
					if (! ((Component) e.getSource ()).isEnabled ())
						return;

					// The menu opens at the click point, given in the button's own coordinates.
					mClearPopupMenu.show ((Component) e.getSource (), e.getX (), e.getY ());
				}
			}
		);

		mBtnCommands.addMouseListener (
			new MouseAdapter ()
			{
				public void mouseClicked (MouseEvent e)
				{
					if (! ((Component) e.getSource ()).isEnabled ())
						return;

					mCommandsPopupMenu.show ((Component) e.getSource (), e.getX (), e.getY ());
				}
			}
		);

		mBtnOptions.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					JButton btn = (JButton) e.getSource ();
					// The button's bottom-left corner in its parent's coordinates, converted to
					// screen coordinates so the dialog opens just under the button.
					Point pt = new Point (btn.getX (), btn.getY () + btn.getHeight ());
					SwingUtilities.convertPointToScreen (pt, btn.getParent ());

					optionsDlg dlg = new optionsDlg (mIo.GetTimeout (), pt);
					// The dialog is modal, so this returns only after it is closed.
					dlg.setVisible (true);

					// Cancel returns 0, and zero or negative entries are skipped, leaving the
					// current timeout in place.
					if (dlg.GetTimeout () > 0)
					{
						try
						{
							mIo.SetTimeout (dlg.GetTimeout ());
						}
						catch (SocketException sex)
						{
							System.out.println (sex.toString ());
						}
					}
				}
			}
		);

		mClearPopupMenu.addPopupMenuListener (
			new PopupMenuListener ()
			{
				public void popupMenuWillBecomeVisible (PopupMenuEvent e)
				{
				}

				public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
				{
					// Hands focus back to the command box whenever the menu closes.
					mCboScpi.requestFocus ();
				}

				public void popupMenuCanceled (PopupMenuEvent e)
				{
					mCboScpi.requestFocus ();
				}
			}
		);

		mCommandsPopupMenu.addPopupMenuListener (
			new PopupMenuListener ()
			{
				public void popupMenuWillBecomeVisible (PopupMenuEvent e)
				{
				}

				public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
				{
					mCboScpi.requestFocus ();
				}

				public void popupMenuCanceled (PopupMenuEvent e)
				{
					mCboScpi.requestFocus ();
				}
			}
		);

		mClearSysErrorMenuItem.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					// Reads error replies one by one until the no-error reply; SendCommand logs
					// each query and reply.
					String sErr = SendCommand (":SYST:ERR?");
					while (! sErr.equals ("+0,\"No error\""))
					{
						// A failed query ends the loop instead of querying again.
						if (sErr.equals("Query time out"))
							return;

						sErr = SendCommand (":SYST:ERR?");
					}
				}
			}
		);

		mClearCmdHistoryMenuItem.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					mCboScpi.removeAllItems ();
				}
			}
		);

		mClearLogMenuItem.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					mTxtLog.setText ("");
				}
			}
		);

	}

	private JLabel CreateLabel (String sLabel)
	{
		JLabel label;

		label = new JLabel (sLabel);
		label.setFont (mDfltFont);

		return label;
	}

	private void AddComponent (JPanel panel, Component comp, int x, int y, int size, double weightx, double weighty, int anchor, int fill)
	{
		GridBagConstraints cons = new GridBagConstraints ();
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = size;
		cons.insets = new Insets (1, 1, 1, 1);
		cons.fill = fill;
		cons.anchor = anchor;
		cons.weightx = weightx;
		cons.weighty = weighty;
		panel.add (comp, cons);
    }

	private void DisableUI (boolean bState)
	{
		// The flag is applied directly: false disables each input control and true enables them.
		mBtnClear.setEnabled (bState);
		mBtnOptions.setEnabled (bState);
		mBtnCommands.setEnabled (bState);
		mBtnSend.setEnabled (bState);
		mCboScpi.setEnabled (bState);
	}

	public Boolean Initialize ()
	{
		boolean bConnected = false;

		mIo = new SCPI_IO ();
		mIo.SetIpAddress (AppUtil.eParam.P_IP_ADDRESS.GetValue ());
		// Integer.parseInt throws NumberFormatException for an empty or non-numeric port, and it
		// propagates out of Initialize.
		mIo.SetPort (Integer.parseInt (AppUtil.eParam.P_SCPI_PORT.GetValue ()));

		try
		{
			System.out.println ("Connecting to " + AppUtil.eParam.P_IP_ADDRESS.GetValue () + ":" + AppUtil.eParam.P_SCPI_PORT.GetValue ());
			mIo.Connect ();
		}
		catch (IOException ioe)
		{
			System.out.println (ioe);
		}
		finally
		{
			// Runs whether or not Connect threw, and picks the log message from the socket's
			// state.
			if (mIo.IsConnected ())
			{
				System.out.println ("Connected to " + AppUtil.eParam.P_IP_ADDRESS.GetValue () + ":" + AppUtil.eParam.P_SCPI_PORT.GetValue ());
				mCboScpi.requestFocus ();
				mTxtLog.append ("** Successfully connected to " + AppUtil.eParam.P_TITLE.GetValue () + " **\n\n");
				bConnected = true;
			}
			else
			{
				mTxtLog.append ("** Failed to connect to " + AppUtil.eParam.P_TITLE.GetValue () + " **\n\n");
				// With no connection every input control is disabled, so the user cannot send.
				DisableUI (false);
			}
		}

		return bConnected;
	}

	public void UnInitialize ()
	{
		// Does nothing when no socket was ever created.
		if (mIo.IsConnected ())
		{
			try
			{
				mIo.Close ();
			}
			catch (IOException ioe)
			{
				System.out.println (ioe);
			}
			finally
			{
				System.out.println ("Closed");
			}
		}
	}

	public Dimension GetMinimumSize ()
	{
		Dimension d = getPreferredSize ();
		// Keeps the preferred height but narrows to the toolbar's minimum layout width plus 8
		// pixels, for example 258 for a 250-pixel toolbar.
		d.width = mToolbar.getLayout ().minimumLayoutSize (mToolbar).width + 8;
		return d;
	}

	private final int mPANEL_WIDTH = 600;
	private final int mPANEL_HEIGHT = 400;
	/**
	 * Upper bound on the entries SendCommandAndLog keeps in the command box.
	 */
	private final int mMAX_CMD_HISTORY = 10;

	private final Font mDfltFont = new Font ("Tahoma", Font.PLAIN, 11);
	private GridBagLayout mLayout;

	private JComboBox mCboScpi;
	private JButton mBtnSend;
	private JTextArea mTxtLog;
	private JScrollPane mTxtLogScrollPane;

	private JPanel mToolbar;
	private JButton mBtnClear;
	private JButton mBtnCommands;
	private JButton mBtnOptions;

	private JPopupMenu mClearPopupMenu;
	private JMenuItem mClearSysErrorMenuItem;
	private JMenuItem mClearCmdHistoryMenuItem;
	private JMenuItem mClearLogMenuItem;

	private JPopupMenu mCommandsPopupMenu;

	private SCPI_IO mIo;
}
