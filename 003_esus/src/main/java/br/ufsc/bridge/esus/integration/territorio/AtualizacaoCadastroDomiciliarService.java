/*
 * Base for services that change a dwelling. It loads the dwelling's last household record,
 * deserializes it, lets the subclass edit the struct through a Consumer, then stamps the record
 * and processes it as a new one. Subclasses use endereco to get an address struct they can write
 * to.
 */
package br.ufsc.bridge.esus.integration.territorio;

import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.EnderecoLocalPermanenciaThrift;
import br.ufsc.bridge.pec.backend.common.util.DateUtils;
import br.ufsc.bridge.pec.backend.integration.exception.TerritorioDomicilioException;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.enums.CdsOrigemEnum;
import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base das operações que mudam um imóvel gerando uma nova ficha domiciliar a partir da última:
 * a ficha alterada ganha a data de hoje ao meio-dia, um uuid novo e passa a ser uma atualização
 * gerada automaticamente pelo PEC.
 */
abstract class AtualizacaoCadastroDomiciliarService {

	@Autowired
	private DAO dao;

	@Autowired
	private DadoTranspService dadoTranspService;

	@Autowired
	private ProcessamentoCadastrosOnDemandService processamentoCadastrosService;

	/**
	 * The caller's change runs before the date and uuid are set. So a change to the header CNES,
	 * as in reterritorialization, is the CNES used to create the new uuid.
	 */
	protected void atualizarImovel(Long imovelId, Consumer<CadastroDomiciliarThrift> alteracao) {
		CdsDomicilio domicilio = dao.find(CdsDomicilio.class, imovelId);
		// An unknown dwelling, one with no last-record uuid, and one whose record is not found all
		// end in the same exception.
		DadoTransp ultima = domicilio == null || domicilio.getUuidUltimaFicha() == null ? null
				: dadoTranspService.loadDadoTransportById(domicilio.getUuidUltimaFicha());
		if (ultima == null) {
			throw new TerritorioDomicilioException(imovelId, "Não foi encontrado o registro do último DadoTransp do imóvel.");
		}
		CadastroDomiciliarThrift thrift = processamentoCadastrosService.getCadastroDomiciliarThrift(ultima.getDadoSerializado(), imovelId);
		alteracao.accept(thrift);
		thrift.getHeaderTransport().setDataAtendimento(DateUtils.todayAtNoon().getTime());
		thrift.setUuid(processamentoCadastrosService.createNovoUuid(thrift.getHeaderTransport().getCnes()));
		thrift.setFichaAtualizada(true).setStatusGeradoAutomaticamente(true).setTpCdsOrigem(CdsOrigemEnum.PEC.getId());
		processamentoCadastrosService.process(thrift, TransportVersionEnum.getCurrent().asString(), imovelId);
	}

	static EnderecoLocalPermanenciaThrift endereco(CadastroDomiciliarThrift thrift) {
		// Creates and attaches an empty address when the record has none, so callers can set
		// fields without a null check.
		if (!thrift.isSetEnderecoLocalPermanencia()) {
			thrift.setEnderecoLocalPermanencia(new EnderecoLocalPermanenciaThrift());
		}
		return thrift.getEnderecoLocalPermanencia();
	}
}
