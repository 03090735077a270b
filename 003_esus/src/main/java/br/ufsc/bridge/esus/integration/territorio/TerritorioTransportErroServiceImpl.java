package br.ufsc.bridge.esus.integration.territorio;

import static br.ufsc.bridge.pec.model.territorio.q4.QTerritorioTransportErro.territorioTransportErro;

import br.ufsc.bridge.pec.backend.integration.exception.TerritorioTransportException;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.territorio.TerritorioTransportErro;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Erros de transporte das operações do território, por imóvel e por cidadão. Cada método tem a
 * sua transação: o erro fica registrado depois de a operação que falhou ter sido desfeita.
 */
@Service
@Transactional
public class TerritorioTransportErroServiceImpl {

	@Autowired
	private DAO dao;

	/**
	 * Each call adds a new row. Earlier errors are not merged or replaced. The imóvel or cidadão
	 * id is whatever the exception carries, possibly null.
	 */
	public void processErro(TerritorioTransportException e, String origem) {
		TerritorioTransportErro erro = new TerritorioTransportErro();
		erro.setImovelId(e.getImovelId());
		erro.setCidadaoId(e.getCidadaoId());
		erro.setOrigem(origem);
		erro.setMensagem(e.getMessage());
		erro.setDataErro(new Date());
		dao.persist(erro);
	}

	/**
	 * This removes every error of the imóvel, whatever its origem.
	 */
	public void removeDomicilioErro(Long imovelId) {
		dao.queryFactory().delete(territorioTransportErro).where(territorioTransportErro.imovelId.eq(imovelId)).execute();
	}

	/**
	 * This removes every error of the cidadão, whatever its origem.
	 */
	public void removeCidadaoErro(Long cidadaoId) {
		dao.queryFactory().delete(territorioTransportErro).where(territorioTransportErro.cidadaoId.eq(cidadaoId)).execute();
	}
}
