package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Um imóvel como o cadastro de imóveis o envia para gravação: id (nulo num imóvel novo), lotação
 * de quem o cadastra, endereço, condições de moradia, animais, instituição de permanência e
 * famílias. Os ids são os códigos das respostas da ficha domiciliar; dataColeta em milissegundos.
 */
@Getter
@Setter
public class ImovelOldPecDto {

	private Long id;
	private Long dataColeta;
	private String cnes;
	private String ine;
	private String cns;
	private String cbo2002;
	private String codIbge;
	private Boolean statusRecusa;
	private Boolean stAtivo;

	private Long tipoEnderecoId;
	private String telefoneContato;
	private String telefoneResidencial;
	private String microarea;
	private Boolean statusForaArea;
	private Boolean microareaPoloBase;
	private EnderecoOldPecDto endereco;
	private EnderecoIndigenaOldPecDto enderecoIndigena;
	private Double latitude;
	private Double longitude;

	private Long tipoImovelId;
	/**
	 * Counts such as this, numeroMoradores and quantidadeAnimais are kept as text, not numbers.
	 */
	private String numeroComodos;
	private Long tipoLocalizacaoId;
	private Long tipoSituacaoMoradiaId;
	private Long tipoDestinoLixoId;
	private Long tipoAbastecimentoAguaId;
	private Long tipoTratamentoAguaId;
	private Long tipoDomicilioId;
	private Long tipoAcessoDomicilioId;
	private Long tipoEscoamentoSanitarioId;
	private Long tipoPosseTerraId;
	private Long tipoMaterialParedeId;
	/**
	 * Primitive, unlike the other flags: absent means false, never null.
	 */
	private boolean energiaEletricaDisponivel;
	private Long tipoOrigemEnergiaEletricaId;
	private String numeroMoradores;

	private Boolean possuiAnimais;
	private String quantidadeAnimais;
	private Boolean possuiCachorro;
	private Boolean possuiGato;
	private Boolean possuiPassaro;
	private Boolean possuiMacaco;
	private Boolean possuiGalinha;
	private Boolean possuiPorco;
	private Boolean possuiRepteis;
	private Boolean possuiOutros;

	private InstituicaoPermanenciaOldPecDto instituicaoPermanencia;

	/**
	 * Starts empty, so an imóvel sent without families has an empty list, not null unless a setter
	 * replaces it.
	 */
	private List<FamiliaOldPecDto> familias = new ArrayList<>();
}
