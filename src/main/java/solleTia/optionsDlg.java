/*
 * A modal dialog for editing a timeout in milliseconds. The caller passes the current value and a
 * screen position, shows the dialog, and reads GetTimeout once setVisible returns. OK stores the
 * parsed entry and Cancel sets 0. Closing by the window button leaves the value that was passed
 * in.
 */
package solleTia;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class optionsDlg extends JDialog
{
	public optionsDlg (int timeout, Point position)
	{
		// A null owner with modal set to true makes setVisible block the caller until the dialog
		// is disposed.
		super ((JDialog) null, "Options", true);

		setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);

		mTimeout = timeout;

		setResizable(false);
		InitComponents ();
		InitLayout ();
		InitListeners ();
		setLocation(position);
	}

	private void InitComponents ()
	{
		int ctrlHeight = 23;

		mTxtTimeout = new JTextField (String.valueOf (mTimeout));
		mTxtTimeout.setPreferredSize (new Dimension (50, ctrlHeight));

		mLblTimeout = new JLabel ("Timeout (ms)");
		mLblTimeout.setPreferredSize (new Dimension (35, ctrlHeight));
		mLblTimeout.setHorizontalAlignment (SwingConstants.RIGHT);

		mBtnCancel = new JButton ("Cancel");
		mBtnCancel.setPreferredSize (new Dimension (75, ctrlHeight));

		mBtnOk = new JButton ("OK");
		mBtnOk.setPreferredSize (mBtnCancel.getPreferredSize ());
	}

	private void InitLayout ()
	{
		// Two rows of two equal cells with 5-pixel gaps: label and field above, OK and Cancel
		// below. Each cell gets the largest preferred width and height among the four controls.
		GridLayout gridLayout = new GridLayout (2, 2, 5, 5);

		getContentPane ().setLayout (gridLayout);

		add (mLblTimeout);
		add (mTxtTimeout);
		add (mBtnOk);
		add (mBtnCancel);

		pack ();
	}

	private void InitListeners ()
	{
		mBtnOk.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					try
					{
						// Any integer is accepted, zero and negative included; the caller decides
						// which values to apply.
						mTimeout = Integer.parseInt (mTxtTimeout.getText ());
						dispose ();
					}
					catch (NumberFormatException nfe)
					{
						// A non-numeric entry keeps the dialog open, with the entry selected.
						mTxtTimeout.requestFocus ();
						mTxtTimeout.selectAll ();
					}
				}
			}
		);

		mBtnCancel.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					dispose ();
					// Zero is the cancel marker the caller checks for.
					mTimeout = 0;
				}
			}
		);
	}

	public int GetTimeout ()
	{
		return mTimeout;
	}

	private int mTimeout = 0;

	private JTextField mTxtTimeout;
	private JLabel mLblTimeout;

	private JButton mBtnOk;
	private JButton mBtnCancel;
}
