package com.xiaomi.channel.common.account.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.AccountsPart;
import standin.Store;

/**
 * The phone step reads the verification code from the SMS that the service sends: the digits after
 * the first colon, full-width or not, in a message that names the sender. The log-in screen's
 * find-password dialog asks for the code or password by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeSmsTest {
    private final List<String> codes = new ArrayList<String>();

    private final InputPhoneActivity.VerifcationCodeSmsReceiver receiver = new InputPhoneActivity.VerifcationCodeSmsReceiver() {
        @Override
        public void onCodeReceived(String code) {
            codes.add(code);
        }
    };

    /** A GSM SMS-DELIVER PDU from 10086 with a UCS-2 body. */
    private static byte[] pdu(String body) throws Exception {
        byte[] text = body.getBytes("UTF-16BE");
        byte[] head = {
                0x00,                                    // no SMSC address
                0x04,                                    // SMS-DELIVER
                0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, // sender "10086"
                0x00,                                    // protocol id
                0x08,                                    // UCS-2
                0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00, // time stamp
                (byte) text.length
        };
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    private void receive(String... bodies) throws Exception {
        Object[] pdus = new Object[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            pdus[i] = pdu(bodies[i]);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", pdus);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtras(extras);
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void takesTheDigitsAfterTheColonOfTheServicesMessage() throws Exception {
        receive("ExampleChat code\uff1a 204816, valid for 10 minutes: 99");
        receive("ExampleChat code: abc 3371.");
        // another sender, a colon without digits, and no message at all give nothing
        receive("Bank code: 111111");
        receive("ExampleChat: no code");
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // only the first message with a code counts
        receive("ExampleChat code: 5555", "ExampleChat code: 6666");

        List<String> expected = new ArrayList<String>();
        expected.add("204816");
        expected.add("3371");
        expected.add("5555");
        assertEquals(expected, codes);
    }

    // The e-mail choice of the find-password dialog takes the address and the service mails to it.
    @Test
    @Config(application = ChannelTestApplication.class)
    public void theEmailChoiceOfTheFindPasswordDialogMailsToTheAddress() {
        Store.Account ivy = Start.newUser("Ivy", "", "lost1");
        ivy.email = "ivy.lane@example.net";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(IdRes.register_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.find_pwd_by_email).performClick();
        FindPwdInputActivity input = Robolectric.buildActivity(FindPwdInputActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        input.inputField.setText(ivy.email);
        input.findViewById(IdRes.next_button).performClick();
        Start.waitFor("the password mailed",
                () -> Start.server().part(AccountsPart.class).sentPasswords.containsKey(ivy.email));
    }
}
