/*
 * Copies the "type", "state" and "dialogStatus" int extras from a TransferAirdropActivity's launch
 * intent into its public fields of the same names. When an extra is absent, getIntExtra falls back
 * to the field's current value, so that field keeps its existing value.
 */
package com.cysalix.mita.business.collectiondetail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TransferAirdropActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TransferAirdropActivity substitute = (TransferAirdropActivity)target;
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.state = substitute.getIntent().getIntExtra("state", substitute.state);
    substitute.dialogStatus = substitute.getIntent().getIntExtra("dialogStatus", substitute.dialogStatus);
  }
}
